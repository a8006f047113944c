/*
 * Parses one XML service response reader on demand and hands its /response element to pluggable
 * payload and error parsers. The document is parsed on the first call to getPayloadObject,
 * getErrors or getResponseNode. A found node is cached, so later calls reuse it without touching
 * the reader. A failed parse returns null and is not cached. Static helpers turn XPath failures
 * into null, test for non-empty strings and parse the two date formats the payload parsers use.
 */
package com.fenvetix.app.service.util;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XPathResponseParser implements ResponseParser {

    protected final int STREAM_BUFF_SIZE = 16384; //16KB Buffer
    /**
     * Joda formatters are immutable, so one static instance serves every caller; parsed times use
     * the default time zone.
     */
    public static final DateTimeFormatter sdf = DateTimeFormat.forPattern("yyyy-MM-dd");
    public static final DateTimeFormatter sdtf = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
    private final XPathServicePayloadParser mPayloadParser;
    private final XPathServiceErrorParser mErrorParser;
    private XPath mXPath;
    private Node responseNode;
    private final Reader mOriginReader;
    private Reader mResponseReader;
    private InputSource mInputSource;

    /**
     * When created through Guice, the two parsers come from bindings and only the reader is
     * supplied per instance through an assisted factory.
     */
    @Inject
    public XPathResponseParser(XPathServicePayloadParser payloadParser, XPathServiceErrorParser errorParser, @Assisted Reader responseReader) {
        // These checks run only with assertions enabled (-ea).
        assert payloadParser != null;
        assert errorParser != null;
        mPayloadParser = payloadParser;
        mErrorParser = errorParser;
        mOriginReader = responseReader;
    }

    /**
     * getErrors and getPayloadObject share one XPath and one cached node, so calling both reads
     * the stream once when parsing succeeds.
     */
    public <E> List<E> getErrors() {
        return mErrorParser.getErrors(getXPath(), getResponseNode());
    }

    public <T> T getPayloadObject() {
        return mPayloadParser.getPayloadObject(getXPath(), getResponseNode());
    }
    public XPath getXPath() {
        if (mXPath == null) {
            mXPath = XPathFactory.newInstance().newXPath();
        }
        return mXPath;
    }

    public Node getResponseNode() {
        if (responseNode == null) {
            try {
                Document document = newDocumentBuilder().parse(getInputSource());
                // A root element not named response gives a null node, which is passed on to the
                // payload or error parser and not cached.
                responseNode = (Node)getXPath().evaluate("/response", document, XPathConstants.NODE);
            } catch (XPathExpressionException e) {
                // Any failure returns null without caching, so a later call parses again over the
                // same, possibly partly consumed, InputSource.
                return null;
            } catch (ParserConfigurationException e) {
                return null;
            } catch (SAXException e) {
                return null;
            } catch (IOException e) {
                return null;
            }
        }
        return responseNode;
    }

    private static DocumentBuilder newDocumentBuilder() throws ParserConfigurationException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // External general and parameter entities and external DTD loading are switched off where
        // supported. The resolver below maps any entity that is still requested to empty input, so
        // nothing is fetched from files or the network.
        factory.setNamespaceAware(true);
        setFeatureIfSupported(factory, "http://xml.org/sax/features/external-general-entities", false);
        setFeatureIfSupported(factory, "http://xml.org/sax/features/external-parameter-entities", false);
        setFeatureIfSupported(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        DocumentBuilder builder = factory.newDocumentBuilder();
        builder.setEntityResolver(new EntityResolver() {
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        });
        return builder;
    }

    private static void setFeatureIfSupported(DocumentBuilderFactory factory, String feature, boolean value) {
        try {
            factory.setFeature(feature, value);
        } catch (ParserConfigurationException e) {
            // Feature not supported by this parser; the entity resolver still applies
        }
    }

    private InputSource getInputSource() {
        if (mInputSource == null) {
            // The InputSource and reader are created once, so the underlying stream is consumed at
            // most once per successful parse.
            mInputSource = new InputSource(getReader());
        }
        return mInputSource;
    }

    private Reader getReader() {
        if (mResponseReader == null) {
            // Wrap in a BufferedReader
            mResponseReader = new BufferedReader(mOriginReader, STREAM_BUFF_SIZE);
        }
        return mResponseReader;
    }

    public static boolean isPStr(String str) {
        // Only null and "" fail, so whitespace-only text such as " " passes.
        return str != null && str.length() > 0;
    }

    public static DateTime parseDate(String dateStr) {
        // Joda throws IllegalArgumentException for text not matching the pattern, and the callers
        // shown here do not catch it.
        return sdf.parseDateTime(dateStr);
    }

    public static DateTime parseDateTime(String dateTimeStr) {
        return sdtf.parseDateTime(dateTimeStr);
    }

    public static String parseExpression(XPath xPath, String expression, Object context) {
        String s = null;
        try {
            // XPath string evaluation returns "" when nothing matches, so null here only means
            // evaluation threw.
            s = xPath.evaluate(expression, context);
        } catch (Exception e) {
            // Evaluation failures yield null
        }
        return s;
    }

    public static Object parseExpression(XPath xPath, String expression, Object context, QName returnType) {
        Object o = null;
        try {
            // With NODE a missing match also gives null, so null covers both absence and failure;
            // with NODESET a missing match gives an empty list.
            o = xPath.evaluate(expression, context, returnType);
        } catch (Exception e) {
            // Evaluation failures yield null
        }
        return o;
    }
}
