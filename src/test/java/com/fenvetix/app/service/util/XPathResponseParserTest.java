/*
 * Checks that the response parser, built from the receipt payload parser and the error parser over
 * an in-memory body, reads the payload, reads each error, and gives no node for text that is not
 * XML.
 */
package com.fenvetix.app.service.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fenvetix.app.model.ImageUploadReceipt;
import com.fenvetix.app.service.intl.IntlServiceError;
import com.fenvetix.app.service.intl.IntlXPathServiceErrorParser;

import java.io.StringReader;
import java.util.List;

import org.junit.Test;

public class XPathResponseParserTest {

    private XPathResponseParser parser(String body) {
        return new XPathResponseParser(new XPathImageUploadReceiptParser(), new IntlXPathServiceErrorParser(),
                new StringReader(body));
    }

    @Test
    public void readsTheUploadReceiptFromTheResponse() {
        // With two receipt elements, the receipt the payload reports is the first one.
        ImageUploadReceipt receipt = parser("<response><receipts><receipt>r-1</receipt><receipt>r-2</receipt></receipts>"
                + "<uploadURL>http://127.0.0.1:8080/upload</uploadURL></response>").getPayloadObject();
        assertEquals("r-1", receipt.getReceipt());
        assertEquals("http://127.0.0.1:8080/upload", receipt.getUploadUri().toString());
    }

    @Test
    public void errorsWithoutTextBecomeThePlaceholderError() {
        // An error element with no text still counts, so two elements give two errors.
        List<IntlServiceError> errors = parser("<response><errors><error>member.email.taken</error><error/></errors></response>").getErrors();
        assertEquals(2, errors.size());
        assertEquals("member.email.taken", errors.get(0).getCode());
        assertEquals(IntlServiceError.getEmptyError(), errors.get(1));
        // A response with no errors element at all also yields the placeholder error, at index 0.
        assertEquals(IntlServiceError.getEmptyError(), parser("<response/>").<IntlServiceError>getErrors().get(0));
    }

    @Test
    public void aBodyThatIsNotAResponseHasNoNode() {
        assertNull(parser("not xml").getResponseNode());
    }
}
