package com.fenvetix.app.service.us;

import com.fenvetix.app.service.util.XPathResponseParser;
import com.fenvetix.app.service.util.XPathServicePayloadParser;

import javax.xml.xpath.XPath;

/**
 * ImageUpload/Claim parser for US images.
 * Reads the host, basedir and filename elements of the response.
 */
public class UsXPathImageUploadClaimParser implements XPathServicePayloadParser {
	/**
	 * Size code appended to the filename, giving names like 1_lg.jpg.
	 */
	private final String REF_URI_SZ = "lg";
	
	public UsXPathImageUploadClaimParser() {

	}
	
	public String getPayloadObject(XPath xPath, Object responseNodeContext) {
		
		return getImageUrl(xPath,  responseNodeContext);
		
	}
	
	private String getImageUrl(XPath xPath, Object responseNodeContext) {
		
		String imageUrl;
		
		// A null context gives null. A missing or non-string host, basedir or filename gives an
		// empty string.
		if( responseNodeContext == null ) {
			
			imageUrl = null;
			
		} else {

			String hostStr = XPathResponseParser.parseExpression(xPath, "//host", responseNodeContext);
			if( !XPathResponseParser.isPStr(hostStr) ) {
				
				imageUrl = "";
				
			} else {
				
				String baseDir = XPathResponseParser.parseExpression(xPath, "//basedir", responseNodeContext);
				if( !XPathResponseParser.isPStr(baseDir) ) {
					
					imageUrl = "";
				
				} else {
					
					String filename = XPathResponseParser.parseExpression(xPath, "//filename", responseNodeContext);
					if( !XPathResponseParser.isPStr(filename) ) {
						
						imageUrl = "";

					} else {
						
						imageUrl = sourceUrlFromParts(hostStr, baseDir, filename, REF_URI_SZ);
					
					}
				
				}
			
			}
		
		}
		
		return imageUrl;
		
	}

	/**
	 * Build a complete URL from parts.
	 *
	 * Example URL - http://images.example/i/abc/1_lg.jpg
	 *
	 * @param host image host part of the URL.
	 * @param basedir image base directory in the the full URL, e.g. /i/abc/.
	 * @param filename image name
	 * @param size jpg size code
	 * @return full image URL
	 */
	public String sourceUrlFromParts(String host, String basedir, String filename, String size) {
		StringBuilder sb = new StringBuilder();
		String url;

		if (null == host || null == basedir || null == filename || null == size) {
			url = null;
		} else {
			// Adds the scheme only when the host does not already contain it.
			if (!host.contains("http://")) {
				sb.append("http://");
			}

			sb.append(host);

			if (basedir.charAt(0) != '/') {
				sb.append("/");
			}
			sb.append(basedir);

			if (basedir.charAt(basedir.length() - 1) != '/') {
				sb.append("/");
			}
			sb.append(filename);

			sb.append("_" + size + ".jpg");

			url = sb.toString();
		}

		return url;
	}
}
