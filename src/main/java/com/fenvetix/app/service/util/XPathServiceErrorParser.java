/*
 * Extracts a list of errors from the response element, with the element type chosen by the caller.
 */
package com.fenvetix.app.service.util;

import java.util.List;

import javax.xml.xpath.XPath;

public interface XPathServiceErrorParser {
	public <E> List<E> getErrors(XPath xPath, Object responseNodeContext);
}
