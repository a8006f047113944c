/*
 * Builds handlers for web search replies, where each handler wraps one ServiceResponse and treats
 * any status other than 200 as an error. getResponseObject builds a new XPathResponseParser over
 * the response reader, paired with the web search payload parser below and an inline error parser.
 * The payload parser turns each doc element into a WebEntry inside a WebSearchResults sized by
 * numResults. No error details are produced, because both getErrors paths return null, so a caller
 * learns of failure only through hasErrors.
 */
package com.fenvetix.app.service.util;

import com.fenvetix.app.model.WebEntry;
import com.fenvetix.app.model.WebSearchResults;
import com.fenvetix.app.service.exception.BcServiceErrorCode;

import java.util.List;
import java.util.Locale;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;

import org.apache.commons.lang.WordUtils;
import org.w3c.dom.NodeList;

public class WebSearchResponseHandlerFactory implements ResponseHandlerFactory {

	public ResponseHandler create(ServiceResponse response) {
        return new WebSearchResponseHandler(response);
    }

    private class WebSearchResponseHandler implements ResponseHandler {

        private ServiceResponse mResponse;

        private WebSearchResponseHandler(ServiceResponse response) {
            mResponse = response;
        }

        public WebSearchResults getResponseObject() {
            // The inline error parser returns null; only the payload is requested here, so it is
            // never consulted.
            return (WebSearchResults) new XPathResponseParser(new XPathWebSearchResponseParser(), new XPathServiceErrorParser() {
                public <E> List<E> getErrors(XPath xpath, Object context) {
					return null;
                }
            }, mResponse.getResponseReader()).getPayloadObject();
        }

        public boolean hasErrors() {
            // Only an exact 200 counts as success, so a 201 or 204 is reported as an error.
            return mResponse.getResponseCode() != 200;
        }

        public List<BcServiceErrorCode> getErrors() {
            return null;
        }
    }

    private class XPathWebSearchResponseParser implements XPathServicePayloadParser {

		public WebSearchResults getPayloadObject(XPath xPath, Object responseNodeContext) {
            return getResults(xPath, responseNodeContext);
        }

        private WebSearchResults getResults(XPath xPath, Object context) {
            return getResultsImpl(xPath, context);
        }

        private WebSearchResults getResultsImpl(XPath xPath, Object context) {
            WebSearchResults results = null;
            // "//doc" is searched from the document root, not only below the context node; if
            // evaluation throws, parseExpression gives null and the method returns null.
            NodeList entryNodes = (NodeList) XPathResponseParser.parseExpression(xPath, "//doc", context, XPathConstants.NODESET);
            if (entryNodes != null) {
                // Try and determine the number of results
                String numResultsStr = XPathResponseParser.parseExpression(xPath, "//numResults", context);
                // Without a non-empty numResults the method returns null even when doc elements
                // exist, and non-numeric text makes Integer.parseInt throw.
                if (XPathResponseParser.isPStr(numResultsStr)) {
                    // The second argument counts the doc elements actually present, e.g.
                    // numResults "240" with 10 doc elements gives WebSearchResults(240, 10).
                    results = new WebSearchResults(Integer.parseInt(numResultsStr), entryNodes.getLength());

                    // Build the entries
                    WebEntry entry;
                    // Fields are read with paths relative to each doc element; a missing or empty
                    // field leaves its setter uncalled, but the entry is still added.
                    for (int i = 0; i < entryNodes.getLength(); i++) {
                        // Create the entry
                        entry = new WebEntry();

                        // Extract the type
                        String type = XPathResponseParser.parseExpression(xPath, "type", entryNodes.item(i));
                        if (XPathResponseParser.isPStr(type)) {
                            // For example, " NEWS " is trimmed, lower-cased to "news" and
                            // capitalized to "News"; Locale.US keeps lower-casing independent of
                            // the device locale.
                            entry.setType(WordUtils.capitalize(type.trim().toLowerCase(Locale.US)));
                        }

                        // Extract the title
                        String title = XPathResponseParser.parseExpression(xPath, "title", entryNodes.item(i));
                        if (XPathResponseParser.isPStr(title)) {
                            entry.setTitle(title);
                        }

                        // Extract the URL
                        String url = XPathResponseParser.parseExpression(xPath, "url", entryNodes.item(i));
                        if (XPathResponseParser.isPStr(url)) {
                            entry.setUrl(url);
                        }

                        // Extract the snippet
                        String snippet = XPathResponseParser.parseExpression(xPath, "snippet", entryNodes.item(i));
                        if (XPathResponseParser.isPStr(snippet)) {
                            entry.setSnippet(snippet);
                        }

                        // Add the entry to the list
                        results.addEntry(entry);
                    }
                }
            }
            return results;
        }
    }
}
