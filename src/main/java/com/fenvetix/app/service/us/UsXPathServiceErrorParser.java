/*
 * Reads errors from an XML response with XPath: a statusCode of 200 means no errors, and any other
 * status collects code and message pairs from every error element. A non-200 status always yields
 * a non-empty list, with the empty-error placeholder standing in when nothing usable is found, so
 * callers can test for errors by list size.
 */
package com.fenvetix.app.service.us;

import com.fenvetix.app.service.util.XPathResponseParser;
import com.fenvetix.app.service.util.XPathServiceErrorParser;

import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;

import org.w3c.dom.NodeList;

public class UsXPathServiceErrorParser implements XPathServiceErrorParser {
	
	public List<UsServiceError> getErrors(XPath xPath, Object responseNodeContext) {
		int statusCode;
		List<UsServiceError> errors;
		
		statusCode = parseStatusCode(xPath, responseNodeContext);
		
		if( 200 == statusCode ) {
		
			errors = new ArrayList<UsServiceError>(0);
		
		} else {
			
			errors = parseErrors(xPath, responseNodeContext);

			if ((errors == null) || (errors.size() == 0)) {
				errors = new ArrayList<UsServiceError>(1);
				errors.add(UsServiceError.getEmptyError());
			}
		}		
		return errors;
	}

	private List<UsServiceError> parseErrors(XPath xPath, Object context) {
		
		// Reads the status code again; getErrors calls this only for non-200 responses, so from
		// there the parse branch is taken.
		if( 200 == parseStatusCode(xPath, context) ) {
			
			return new ArrayList<UsServiceError>(0);
			
		} else {
			
			return parseErrorsImpl(xPath, context);
			
		}	
		
	}

	private int parseStatusCode(XPath xPath, Object context) {
		
		int statusCode;
		String statusCodeStr;
		
		statusCodeStr = XPathResponseParser.parseExpression(xPath, "statusCode", context);
		
		// A statusCode that isPStr rejects is taken as 500, so the response is treated as failed.
		if( !XPathResponseParser.isPStr(statusCodeStr) ) {
			
			statusCode = 500;
			
		} else {
			
			// A non-numeric statusCode throws NumberFormatException out of getErrors.
			statusCode = Integer.parseInt(statusCodeStr);
			
		}
		
		return statusCode;
		
	}

	public List<UsServiceError> parseErrorsImpl(XPath xPath, Object context) {
		
		NodeList errorNodes;
		List<UsServiceError> errors;
		
		// The leading // searches the whole document containing the context node, not only below
		// it.
		errorNodes = (NodeList)XPathResponseParser.parseExpression(xPath, "//error", context, XPathConstants.NODESET);
		if( errorNodes == null ) {
			
			errors = new ArrayList<UsServiceError>(0);
			
		} else {
			
			errors = new ArrayList<UsServiceError>(errorNodes.getLength());

			for (int i = 0; i<errorNodes.getLength(); i++) {
				Integer code = null;
				// Code and message are read relative to each error node; a non-numeric code throws
				// NumberFormatException.
				String codeStr = XPathResponseParser.parseExpression(xPath, "code", errorNodes.item(i));

				if( XPathResponseParser.isPStr(codeStr) ) {
					code = Integer.parseInt(codeStr);
				}
				
				String message = XPathResponseParser.parseExpression(xPath, "message", errorNodes.item(i));
				
				UsServiceError e;
				// A missing code or null message gives the placeholder, keeping one entry per
				// error element, e.g. an error with only a message yields code 15000.
				if ((code != null) && (message != null)) {
					e = new UsServiceError(code, message);
				} else {
					e = UsServiceError.getEmptyError();
				}
				
				errors.add(e);

			}
		}
		
		return errors;
		
	}
	
}
