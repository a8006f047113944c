/*
 * Reads one XML service response from a reader and pulls out the status, errors, the member and
 * its children with XPath. The document is parsed lazily and once: parseResponseNode parses it on
 * first use and caches the /response element in responseNode. parseExpression and parseStatusCode
 * reach it through that method. parseErrors, parseMember and parseChildren() read the cached field
 * directly, so one of the former must run first. Parse failures are swallowed and surface as null,
 * empty lists or skipped entries.
 */
package com.fenvetix.app.service.util;

import com.fenvetix.app.model.Child;
import com.fenvetix.app.model.Member;
import com.fenvetix.app.service.BcServiceBasicResponse;
import com.fenvetix.app.service.exception.BcServiceError;

import java.io.BufferedReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * <p>Service response helper</p>
 *
 */
public class XPathParseHelper {

    /**
     * These formatters are static and shared by every instance and thread, and SimpleDateFormat is
     * not thread-safe, so each parse below holds a lock on the formatter it uses.
     */
    private static final SimpleDateFormat sdf  = new SimpleDateFormat("yyyy-MM-dd");
    private static final SimpleDateFormat sdtf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Cached /response element, filled by parseResponseNode or parseExpression(ex, null) and read
     * directly by the payload and error parsers.
     */
    Node responseNode;

    private XPath xpath;
    private InputSource is;
    /**
     * Raw status code text and status message, kept after their first evaluation so later calls
     * skip XPath.
     */
    private String statusCodeStr, status;

    public XPathParseHelper (BufferedReader responseReader) {
        xpath = XPathFactory.newInstance().newXPath();
        is = new InputSource(responseReader);
    }

    public XPath getXPath() {
        return xpath;
    }

    /**
     * Defaults to 500 when parseExpression gives null because evaluation threw; once found, the
     * text is cached in statusCodeStr and only re-parsed as an int on later calls.
     */
    public int parseStatusCode () {

        int parsedInt = 500;

        if (statusCodeStr != null) {

            parsedInt = Integer.parseInt(statusCodeStr);

        } else {

            statusCodeStr = parseExpression("statusCode");

            if (statusCodeStr != null) {
                parsedInt = Integer.parseInt(statusCodeStr);
            }
        }


        return parsedInt;
    }

    public List<BcServiceError> parseErrors() {

        NodeList errorsnl;
        List<BcServiceError> errors;

        try {

            // "//error" searches from the document root, so it finds error elements anywhere in
            // the document, not only under the response node; an evaluation failure yields an
            // empty list.
            errorsnl = (NodeList) xpath.evaluate("//error", responseNode, XPathConstants.NODESET);

        } catch (Exception e) {
            return new ArrayList<BcServiceError>(0);
        }

        errors = new ArrayList<BcServiceError>(errorsnl.getLength());

        for (int i = 0; i < errorsnl.getLength(); i++) {
            try {
                Integer code = null;
                // code and message are read relative to each error element; an empty code leaves
                // the code null, and an error that throws while being read is dropped.
                String codeStr = xpath.evaluate("code", errorsnl.item(i));

                if (isPStr(codeStr)) {
                    code = Integer.parseInt(codeStr);
                }

                String message = xpath.evaluate("message", errorsnl.item(i));
                BcServiceError e = new BcServiceError(code, message);
                errors.add(e);

            } catch (Exception e) {}
        }

        return errors;
    }

    public String parseStatusMessage() {

        // Evaluates "status" once and stores the result, including null, which makes the next call
        // evaluate again.
        return status != null ? status : (status = parseExpression("status"));
    }

    public <T> BcServiceBasicResponse<T> parseResponse() {

        BcServiceBasicResponse<T> response = new BcServiceBasicResponse<T>();
        response.setStatusCode(parseStatusCode());
        response.setStatus(parseStatusMessage());

        return response;
    }

    /**
     * Returns null when payload/member is absent or when any field fails to parse, such as a
     * non-numeric postal code or a malformed createDate.
     */
    public Member parseMember() {

        Member member = null;

        try {

            member = parseMemberImpl();

        } catch (Exception e) {};

        return member;
    }

    private boolean isPStr(String str) {

        return str != null && str.length() > 0;
    }

    private Member parseMemberImpl() throws Exception {

        Node memberNode = (Node) xpath.evaluate("payload/member", responseNode, XPathConstants.NODE);

        if (memberNode == null) {
            return null;
        }

        Member member = new Member();

        String bcMemberId = xpath.evaluate("bcMemberId", memberNode);

        if (isPStr(bcMemberId)) {
            member.setUid(Long.parseLong(bcMemberId));
        }

        String updateDateInUtc = xpath.evaluate("updateDateInUTC", memberNode);

        if (isPStr(updateDateInUtc)) {
            // updateDateInUTC is in seconds and Date wants milliseconds: "1700000000" becomes
            // 1700000000000 ms.
            member.setUpdateDate(new Date(Long.valueOf(updateDateInUtc) * 1000));
        }

        String createDateStr = xpath.evaluate("createDate", memberNode);

        if (isPStr(createDateStr)) {
            synchronized (sdtf) { member.setCreateDate(sdtf.parse(createDateStr)); }
        }

        member.setFirstName(xpath.evaluate("firstName", memberNode));
        member.setEmailAddress(xpath.evaluate("emailAddress", memberNode));
        member.setScreenName(xpath.evaluate("screenName", memberNode));

        String isDadStr = xpath.evaluate("isDad", memberNode);
        // Boolean.parseBoolean is true only for "true" in any case, so an empty or other value
        // gives false.
        member.setDad(isDadStr == null ? false : Boolean.parseBoolean(isDadStr));

        String postalCodeStr = xpath.evaluate("postalCode", memberNode);

        if (isPStr(postalCodeStr)) {
            member.setPostalCode(Integer.parseInt(postalCodeStr));
        }

        member.setChildren(parseChildren(memberNode));

        return member;
    }

    public List<Child> parseChildren(Object context)  {

        NodeList childrennl;
        List<Child> children = null;

        try {
            // "//child" is absolute, so it selects every child element in the document regardless
            // of the context passed in; a failed evaluation returns null rather than an empty
            // list.
            childrennl = (NodeList) xpath.evaluate("//child", context, XPathConstants.NODESET);
        } catch (Exception e) {
            return children;
        }

        children = new ArrayList<Child>(childrennl.getLength());

        for(int i = 0; i < childrennl.getLength(); i++) {

            try {
                final Child c = new Child();
                final String childIdStr = xpath.evaluate("id", childrennl.item(i));

                // A child without an id is skipped, and one whose number or date fails to parse is
                // dropped by the catch; a child is added only after all its fields are set.
                if (isPStr(childIdStr)) {

                    c.setUid(Long.parseLong(childIdStr));

                    final String childUpdateTsStr = xpath.evaluate("updateDateInUTC", childrennl.item(i));

                    if (isPStr(childUpdateTsStr)) {

                        c.setUpdateDate(new Date(Long.parseLong(childUpdateTsStr) * 1000));
                    }

                    c.setName(xpath.evaluate("name", childrennl.item(i)));

                    c.setGender(xpath.evaluate("gender", childrennl.item(i)));

                    String stageLetterEmailStr = xpath.evaluate("stageletterEmail", childrennl.item(i));

                    if (isPStr(stageLetterEmailStr)) {
                        c.setSubscribedToStageLetterEmail(Boolean.parseBoolean(stageLetterEmailStr));
                    }

                    String bulletinEmailStr = xpath.evaluate("bulletinEmail", childrennl.item(i));

                    if (isPStr(bulletinEmailStr)) {
                        c.setSubscribedToBulletinEmail(Boolean.parseBoolean(bulletinEmailStr));
                    }

                    c.setImageURL(xpath.evaluate("imageUrl", childrennl.item(i)));

                    String createDateStr = xpath.evaluate("createDate", childrennl.item(i));

                    if (isPStr(createDateStr)) {
                        synchronized (sdtf) { c.setCreateDate(sdtf.parse(createDateStr)); }
                    }

                    String birthDateStr = xpath.evaluate("birthDate", childrennl.item(i));

                    if (isPStr(birthDateStr)) {
                        synchronized (sdf) { c.setBirthDate(sdf.parse(birthDateStr)); }
                    }

                    children.add(c);
                }

            } catch (Exception e) {
                continue;
            }
        }

        return children;
    }

    public List<Child> parseChildren() {

        List<Child> list;

        try {

            // Uses the cached response node's payload/member as context and returns null if
            // evaluation throws.
            list = parseChildren((Node) xpath.evaluate("payload/member", responseNode, XPathConstants.NODE));

        } catch (Exception e) {
            list = null;
        }

        return list;
    }


    public String parseExpression(String ex) {

        String evaluated = null;

        try {
            evaluated = xpath.evaluate(ex, parseResponseNode());
        } catch (Exception e) {}

        return evaluated;
    }

    public String parseExpression(String ex, Object context) {

        String evaluated = null;

        if (context == null) {

            // With no context, the response node is parsed if needed and cached; null is returned
            // if it cannot be found.
            if ((responseNode = parseResponseNode()) == null) return evaluated;

                context = responseNode;
        }

        try {
            evaluated = xpath.evaluate(ex, context);
        } catch (Exception e) {}

        return evaluated;
    }

    public Node parseResponseNode() {

        Node node = null;

        // The cached node is reused because the InputSource wraps a reader that one parse
        // consumes, so the document cannot be parsed a second time.
        if (responseNode != null) {

            node = responseNode;

        } else {

            responseNode = null;

            try {
                node = responseNode = (Node) xpath.evaluate("/response", parseDocument(), XPathConstants.NODE);
            } catch (Exception e) {
                return node;
            }

            node = responseNode == null ? null : responseNode;
        }

        return node;
    }

    // Parses the response without loading external entities or DTDs
    private Document parseDocument() throws Exception {

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);

        for (String feature : new String[] {
                "http://xml.org/sax/features/external-general-entities",
                "http://xml.org/sax/features/external-parameter-entities",
                "http://apache.org/xml/features/nonvalidating/load-external-dtd"}) {
            // A feature the parser implementation does not support throws; that is ignored and the
            // feature keeps its default.
            try {
                factory.setFeature(feature, false);
            } catch (Exception e) {}
        }

        return factory.newDocumentBuilder().parse(is);
    }
}
