/*
 * Turns a product search XML response into ProductSearchResults. The factory wraps each
 * ServiceResponse in a handler; getResponseObject builds an XPathResponseParser from a payload
 * parser and an error parser that returns no errors, and the payload parser walks every doc node,
 * copying its fields into a Product. Errors are judged only by the HTTP status.
 */
package com.fenvetix.app.service.util;

import com.fenvetix.app.model.Product;
import com.fenvetix.app.model.ProductSearchResults;
import com.fenvetix.app.service.exception.BcServiceErrorCode;

import java.util.List;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;

import org.w3c.dom.NodeList;

public class ProductSearchResponseHandlerFactory implements ResponseHandlerFactory {

	@Override
	public ResponseHandler create(ServiceResponse response) {
		return new ProductSearchResponseHandler(response);
	}

	private class ProductSearchResponseHandler implements ResponseHandler {
		private ServiceResponse mResponse;

		private ProductSearchResponseHandler(ServiceResponse response) {
			mResponse = response;
		}

		@Override
		public ProductSearchResults getResponseObject() {
			// A new parser is built on each call over a fresh reader from the response.
			ResponseParser p = new XPathResponseParser(
					new XPathProductSearchResponseParser(),
					new XPathServiceErrorParser() {
						@Override
						public <E> List<E> getErrors(XPath xpath,
								Object context) {
							return null;
						}
					}, mResponse.getResponseReader());
			return p.getPayloadObject();
		}

		@Override
		public boolean hasErrors() {
			// Only a non-200 status counts; an XML body with no products is not treated as an
			// error.
			return mResponse.getResponseCode() != 200;
		}

		@Override
		public List<BcServiceErrorCode> getErrors() {
			return null;
		}

	}

	private class XPathProductSearchResponseParser implements
			XPathServicePayloadParser {

		@Override
		public ProductSearchResults getPayloadObject(XPath xPath,
				Object responseNodeContext) {
			return getProducts(xPath, responseNodeContext);
		}

		private ProductSearchResults getProducts(XPath xPath, Object context) {
			return getProductsImpl(xPath, context);
		}

		private ProductSearchResults getProductsImpl(XPath xPath, Object context) {
			ProductSearchResults results;
	        // Every doc element anywhere in the document is a product; without a node set the
	        // result is null.
	        NodeList productNodes = (NodeList) XPathResponseParser.parseExpression(xPath, "//doc", context, XPathConstants.NODESET);
			if (productNodes == null) return null;
			String numResultsStr = XPathResponseParser.parseExpression(xPath, "//numResults", context);
			// A count that fails isPStr yields null; a count that passes but is not an integer
			// throws NumberFormatException out of getResponseObject.
			if (!XPathResponseParser.isPStr(numResultsStr)) return null;
			results = new ProductSearchResults(Integer.parseInt(numResultsStr), productNodes.getLength());			
			for (int i = 0; i < productNodes.getLength(); i++) {
				Product p = new Product();
				// Child paths are evaluated relative to the current doc node; fields failing
				// isPStr are left unset.
				String title = XPathResponseParser.parseExpression(xPath, "title", productNodes.item(i));
				if (XPathResponseParser.isPStr(title)) p.setTitle(title);
		        String url = XPathResponseParser.parseExpression(xPath, "url", productNodes.item(i));
				if (XPathResponseParser.isPStr(url)) p.setUrl(url);
		        String snippet = XPathResponseParser.parseExpression(xPath, "snippet", productNodes.item(i));
				if (XPathResponseParser.isPStr(snippet)) p.setSnippet(snippet);
		        String photoUrl = XPathResponseParser.parseExpression(xPath, "photoUrl", productNodes.item(i));
				if (XPathResponseParser.isPStr(photoUrl)) p.setPhotoUrl(photoUrl);
		        String minPrice = XPathResponseParser.parseExpression(xPath, "minimumPrice", productNodes.item(i));
				if (XPathResponseParser.isPStr(minPrice)) {
					// Drops the decimal part, e.g. "19.99" becomes "19"; a value starting with a
					// dot such as ".5" is kept whole because idx is 0.
					int idx = minPrice.indexOf(".");
					if (idx > 0) minPrice = minPrice.substring(0,idx);
					p.setMinPrice(minPrice);
				}
		        String maxPrice = XPathResponseParser.parseExpression(xPath, "maximumPrice", productNodes.item(i));
				if (XPathResponseParser.isPStr(maxPrice)) {
					int idx = maxPrice.indexOf(".");
					if (idx > 0) maxPrice = maxPrice.substring(0,idx);
					p.setMaxPrice(maxPrice);
				}
		        String editorRatingStr = XPathResponseParser.parseExpression(xPath, "editorRatingOverall", productNodes.item(i));
				if (XPathResponseParser.isPStr(editorRatingStr)) {
					// Defaults to 1 when the text is not an integer, e.g. "4.5" gives 1.
					int editorRating = 1;
					try {
						editorRating = Integer.parseInt(editorRatingStr);
					}catch(Exception ex) {
						//ignore
					}
					p.setEditorRating(editorRating);
				}
				results.addProduct(p);
			}
			return results;
		}

	}

}
