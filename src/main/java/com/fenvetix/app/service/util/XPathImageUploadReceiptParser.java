/*
 * Reads an image upload receipt, taking the text of the first receipt element and of uploadURL,
 * both searched from the document root. A field stays unset when its text is empty or evaluation
 * fails. A receipt object is always returned, never null.
 */
package com.fenvetix.app.service.util;

import com.fenvetix.app.model.ImageUploadReceipt;

import javax.xml.xpath.XPath;

public class XPathImageUploadReceiptParser implements XPathServicePayloadParser {
    public ImageUploadReceipt getPayloadObject(XPath xPath, Object responseNodeContext) {
        return getReceipt(xPath, responseNodeContext);
    }

    private ImageUploadReceipt getReceipt(XPath xPath, Object responseNodeContext) {
        ImageUploadReceipt receipt = new ImageUploadReceipt();
        // Extract the receipt
        String receiptStr = XPathResponseParser.parseExpression(xPath, "//receipts/receipt[1]", responseNodeContext);
        if (XPathResponseParser.isPStr(receiptStr)) {
            receipt.setReceipt(receiptStr);
        }
        // Extract the upload URL
        String uploadUrlStr = XPathResponseParser.parseExpression(xPath, "//uploadURL", responseNodeContext);
        if (XPathResponseParser.isPStr(uploadUrlStr)) {
            receipt.setUploadUri(uploadUrlStr);
        }
        return receipt;
    }
}
