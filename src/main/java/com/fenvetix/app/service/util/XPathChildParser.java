/*
 * Turns child elements of a service response into Child objects. parseChildrenImpl collects every
 * child element in the document, keeps those with a non-empty id and fills each from its
 * sub-elements. parseChild and getPayloadObject return the first kept child, or null.
 * XPathMemberParser calls parseChildren with its member node as context.
 */
package com.fenvetix.app.service.util;

import com.fenvetix.app.model.Child;

import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;

import org.joda.time.DateTime;
import org.w3c.dom.NodeList;

public class XPathChildParser implements XPathServicePayloadParser {
    public Child getPayloadObject(XPath xPath, Object context) {
        return parseChild(xPath, context);
    }

    public Child parseChild(XPath xPath, Object context) {
        List<Child> l = parseChildren(xPath, context);
        // An empty list gives null instead of an index error.
        return l.size() == 0 ? null : l.get(0);
    }

    public List<Child> parseChildren(XPath xPath, Object context) {
        return parseChildrenImpl(xPath, context);
    }

    public List<Child> parseChildrenImpl(XPath xPath, Object context) {
        // "//child" is absolute, so even with a member node as context it matches child elements
        // across the whole document.
        NodeList childNodes = (NodeList)XPathResponseParser.parseExpression(xPath, "//child", context, XPathConstants.NODESET);
        List<Child> children = new ArrayList<Child>(childNodes.getLength());
        for (int i = 0; i < childNodes.getLength(); i++) {
            Child c = new Child();
            String childIdStr = XPathResponseParser.parseExpression(xPath, "id", childNodes.item(i));
            // Elements with a missing or empty id are skipped entirely, so the list can be shorter
            // than the node list; a non-numeric id makes Long.parseLong throw.
            if (XPathResponseParser.isPStr(childIdStr)) {
                // We have a valid child item
                c.setUid(Long.parseLong(childIdStr));

                // Extract update date
                String childUpdateTsStr = XPathResponseParser.parseExpression(xPath, "updateDateInUTC", childNodes.item(i));
                if (XPathResponseParser.isPStr(childUpdateTsStr)) {
                    // updateDateInUTC holds epoch seconds; for example, 1300000000 becomes
                    // 1300000000000 milliseconds for DateTime.
                    c.setUpdateDate(new DateTime(Long.parseLong(childUpdateTsStr) * 1000L));
                }

                // Extract the name
                c.setName(XPathResponseParser.parseExpression(xPath, "name", childNodes.item(i)));

                // Extract the gender
                c.setGender(XPathResponseParser.parseExpression(xPath, "gender", childNodes.item(i)));

                // Extract the subscription info
                String stageLetterEmailStr = XPathResponseParser.parseExpression(xPath, "stageletterEmail", childNodes.item(i));
                if (XPathResponseParser.isPStr(stageLetterEmailStr)) {
                    // Boolean.parseBoolean gives true only for "true" in any case, so "yes" or "1"
                    // set false.
                    c.setSubscribedToStageLetterEmail(Boolean.parseBoolean(stageLetterEmailStr));
                }
                String bulletinEmailStr = XPathResponseParser.parseExpression(xPath, "bulletinEmail", childNodes.item(i));
                if (XPathResponseParser.isPStr(bulletinEmailStr)) {
                    c.setSubscribedToBulletinEmail(Boolean.parseBoolean(bulletinEmailStr));
                }

                // Extract the image URL
                c.setImageURL(XPathResponseParser.parseExpression(xPath, "imageUrl", childNodes.item(i)));

                // Extract the create date
                String createDateStr = XPathResponseParser.parseExpression(xPath, "createDate", childNodes.item(i));
                if (XPathResponseParser.isPStr(createDateStr)) {
                    // createDate uses the "yyyy-MM-dd HH:mm:ss" text format, while birthDate below
                    // is date-only "yyyy-MM-dd".
                    c.setCreateDate(XPathResponseParser.parseDateTime(createDateStr));
                }

                // Extract the birth date
                String birthDateStr = XPathResponseParser.parseExpression(xPath, "birthDate", childNodes.item(i));
                if (XPathResponseParser.isPStr(birthDateStr)) {
                    c.setBirthDate(XPathResponseParser.parseDate(birthDateStr));
                }

                children.add(c);
            }
        }
        return children;
    }
}
