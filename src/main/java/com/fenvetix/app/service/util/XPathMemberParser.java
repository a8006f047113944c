/*
 * Builds a Member from the member element under payload, relative to the context, which
 * XPathResponseParser supplies as the /response element. Scalar fields come from relative paths
 * under that member node. The children list is delegated to XPathChildParser. The method returns
 * null when no member node is found.
 */
package com.fenvetix.app.service.util;

import com.fenvetix.app.model.Member;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;

import org.joda.time.DateTime;
import org.w3c.dom.Node;

public class XPathMemberParser implements XPathServicePayloadParser {
    public Member getPayloadObject(XPath xPath, Object responseNodeContext) {
        return getMember(xPath, responseNodeContext);
    }

    private Member getMember(XPath xPath, Object context) {
        return getMemberImpl(xPath, context);
    }

    private Member getMemberImpl(XPath xPath, Object context) {
        Member member = null;

        // Fetch the member node
        Node memberNode = (Node)XPathResponseParser.parseExpression(xPath, "payload/member", context, XPathConstants.NODE);
        if (memberNode != null) {
            // Create and populate the member
            member = new Member();

            // Parse the member ID
            String bcMemberId = XPathResponseParser.parseExpression(xPath, "bcMemberId", memberNode);
            if (XPathResponseParser.isPStr(bcMemberId)) {
                member.setUid(Long.parseLong(bcMemberId));
            }

            // Parse the update stamp
            String updateDateInUtc = XPathResponseParser.parseExpression(xPath, "updateDateInUTC", memberNode);
            if (XPathResponseParser.isPStr(updateDateInUtc)) {
                // Epoch seconds are converted to milliseconds, as in XPathChildParser.
                member.setUpdateDate(new DateTime(Long.valueOf(updateDateInUtc) * 1000L));
            }

            // Parse the create date
            String createDateStr = XPathResponseParser.parseExpression(xPath, "createDate", memberNode);
            if (XPathResponseParser.isPStr(createDateStr)) {
                member.setCreateDate(XPathResponseParser.parseDateTime(createDateStr));
            }

            // Parse the first name
            member.setFirstName(XPathResponseParser.parseExpression(xPath, "firstName", memberNode));

            // Parse the e-mail address
            member.setEmailAddress(XPathResponseParser.parseExpression(xPath, "emailAddress", memberNode));

            // Parse the screen name
            member.setScreenName(XPathResponseParser.parseExpression(xPath, "screenName", memberNode));

            // Parse the isDad
            String isDadStr = XPathResponseParser.parseExpression(xPath, "isDad", memberNode);
            // A missing element evaluates to "", which parses to false, so the null check only
            // covers a failed evaluation.
            member.setDad(isDadStr == null ? false : Boolean.parseBoolean(isDadStr));

            // Parse the postal code
            String postalCodeStr = XPathResponseParser.parseExpression(xPath, "postalCode", memberNode);
            if (XPathResponseParser.isPStr(postalCodeStr)) {
                try {
                    // The value is kept only when the whole text is a decimal int; e.g. "02134"
                    // becomes 2134, losing the leading zero, while "SW1A 1AA" leaves it unset.
                    member.setPostalCode(Integer.parseInt(postalCodeStr));
                } catch (NumberFormatException nfe) {
                    // Don't fill the postcode we couldn't parse it
                }
            }

            // Fetch the children
            XPathChildParser p = new XPathChildParser();
            // XPathChildParser uses the absolute "//child" path, so the member node does not limit
            // which child elements are collected.
            member.setChildren(p.parseChildren(xPath, memberNode));
        }
        return member;
    }
}
