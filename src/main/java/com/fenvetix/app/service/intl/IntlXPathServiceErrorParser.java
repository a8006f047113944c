/*
 * Reads every error element in a response through XPath and turns each one's text into an
 * IntlServiceError. getErrors always returns a non-empty list: when nothing is found, it returns a
 * single placeholder error, which IntlServiceErrorMap maps to UNKNOWN.
 */
package com.fenvetix.app.service.intl;

import com.fenvetix.app.service.util.XPathResponseParser;
import com.fenvetix.app.service.util.XPathServiceErrorParser;

import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class IntlXPathServiceErrorParser implements XPathServiceErrorParser {
	@Override
	public List<IntlServiceError> getErrors(XPath xPath,
			Object responseNodeContext) {
		List<IntlServiceError> errors = parseErrors(xPath, responseNodeContext);

		//if there are no errors, add an empty error to the list
		if (errors == null || errors.size() == 0) {
			errors = new ArrayList<IntlServiceError>(1);
			errors.add(IntlServiceError.getEmptyError());
		}

		return errors;
	}
	
	private List<IntlServiceError> parseErrors(XPath xPath, Object context) {
		return parseErrorsImpl(xPath, context);
	}
	
	public List<IntlServiceError> parseErrorsImpl(XPath xPath, Object context) {
		// Selects error elements anywhere in the document and casts the result to NodeList.
		NodeList errorNodes = (NodeList) XPathResponseParser.parseExpression(xPath, "//error", context, XPathConstants.NODESET);
	
		List<IntlServiceError> errors;
		if(errorNodes == null) {
			errors = new ArrayList<IntlServiceError>(4);
		} else {
			errors = new ArrayList<IntlServiceError>(errorNodes.getLength());
			for (int i = 0; i < errorNodes.getLength(); i++) {
				// an empty error element has no child node
				Node child = errorNodes.item(i).getFirstChild();
				String value = (child == null) ? null : child.getNodeValue();
				IntlServiceError e;
				if(value == null) {
					e = IntlServiceError.getEmptyError();
				} else {
					e = new IntlServiceError(value);
				}
				errors.add(e);
			}
		}
		return errors;
	}
}
