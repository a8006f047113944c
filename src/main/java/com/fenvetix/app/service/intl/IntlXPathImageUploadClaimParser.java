/*
 * Extracts the image URL from an upload response by evaluating an XPath for the image element
 * whose size attribute is lg.
 */
package com.fenvetix.app.service.intl;

import com.fenvetix.app.service.util.XPathResponseParser;
import com.fenvetix.app.service.util.XPathServicePayloadParser;

import javax.xml.xpath.XPath;

public class IntlXPathImageUploadClaimParser implements
		XPathServicePayloadParser {
	private final String REF_URI_SZ = "lg";
		
	@Override
	public String getPayloadObject(XPath xPath, Object responseNodeContext) {
		return getImageUrl(xPath, responseNodeContext);
	}

	private String getImageUrl(XPath xPath, Object responseNodeContext) {
		String imageUrl;
		// A null context gives null, while a context whose result isPStr rejects gives an empty
		// string, so callers can tell the two cases apart.
		if (responseNodeContext == null) {
			imageUrl = null;
		} else {
			imageUrl = XPathResponseParser.parseExpression(xPath,
					"//image[@size='" + REF_URI_SZ +"']", responseNodeContext);
			if (XPathResponseParser.isPStr(imageUrl)) {
				// url found, use as is
			} else {
				imageUrl = "";
			} 
		}
		return imageUrl;
	}
}
