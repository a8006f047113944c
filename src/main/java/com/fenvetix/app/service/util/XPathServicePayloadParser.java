/*
 * Converts the response element into a payload object whose type is chosen at the call site.
 */
package com.fenvetix.app.service.util;

import javax.xml.xpath.XPath;

public interface XPathServicePayloadParser {
	public <T> T getPayloadObject(XPath xPath, Object responseNodeContext);
}
