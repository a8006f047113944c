/*
 * Holds a stage's calendar containers (each holding Days, which hold Artifacts), along with a
 * locale and a base host name, and runs checks and cleanup over that tree. validate walks the
 * containers and their days to confirm that sort orders rise. sanitize rewrites every artifact's
 * title, category and teaser through clean; teasers are first parsed as XML with the builder from
 * getDocumentBuilder, and getTextValue keeps only their text. Subclasses supply enhance.
 * writeExternal and readExternal must stay in step, because the stream carries a version, the host
 * name, a count and the list, in that order.
 */
package com.fenvetix.calendarapp.common;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang.StringEscapeUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
* This class represents the content for a stage. It contains the list of calendar containers,
* each of which in turn contains Day objects, which contain Artifact objects. This class also
* contains the app locale and the base host name.
*/
public abstract class StageContent<T extends CalendarContainer> implements Serializable, Externalizable {
  private static final long serialVersionUID = 2L;

  private String appLocale;
  private String baseHostName;
  /**
   * Starts empty, so validate and sanitize succeed with nothing to do until containers are added.
   * getCalendarContainerList returns this same list object, so callers that change it change this
   * content.
   */
  private List<T> calendarContainerList = new ArrayList<T>();
  
  
  public void setAppLocale(final String locale) {
    appLocale = locale;
  }
  
  
  public String getAppLocale() {
    return appLocale;
  }
  
  
  public void setBaseHostName(final String baseHostName) {
    this.baseHostName = baseHostName;
  }
  
  
  public String getBaseHostName() {
    return baseHostName;
  }
  
  
  public void addCalendarContainer(final T container) {
    calendarContainerList.add(container);
  }
  

  public List<T> getCalendarContainerList() {
    return calendarContainerList;
  }
  

  /**
   * Only readExternal calls this, and it replaces the whole list with the deserialized one.
   */
  private void setCalendarContainerList(final List<T> calendarContainerList) {
    this.calendarContainerList = calendarContainerList;
  }
  
  
  public abstract StageContent<T> enhance(final String baseHostName);
  
  
  /**
   * Sanity check for the sort order of containers and days.
   */
  public boolean validate() {
    boolean valid = false;

    // weekSortOrder is the lowest order allowed for the next container: it takes each container's
    // value and then adds one. So orders 0,1,5 pass, but 0,3,3 fail at the third container, which
    // needs at least 4.
    int weekSortOrder = 0;
    for (T c : getCalendarContainerList()) {
      if (c.getSortOrder() < weekSortOrder) {
        // Logs the first out-of-order item to stderr and returns false at once, without checking
        // the rest.
        System.err.println("Week (ID=" + c.getStageId() + ") out of order, "
            + c.getSortOrder() + " vs. " + weekSortOrder);
        return valid;
      } else {
        weekSortOrder = c.getSortOrder();

        // Within one container, the day at position k (counting from 0) needs a sort order of at
        // least k+1. So 1,2,3 pass and 1,1 fail. The counter follows the position, not the values
        // seen, so 1,5,3 also passes.
        int daySortOrder = 0;
        final List<Day> days = c.getDays();
        for (Day day : days) {
          if (day.getSortOrder() < (daySortOrder + 1)) {
            System.err.println("In Week (ID=" + c.getStageId() + "), days out of order, "
                + day.getSortOrder() + " vs. " + daySortOrder);
            return valid;
          }
          daySortOrder++;
        }
      }
      weekSortOrder++;
    }

    valid = true;
    return valid;
  }

  
  /**
   * Cleans up the artifact titles and teasers.
   * The teasers may contain links and embedded HTML, which are stripped
   * by parsing them as a DOM fragment and keeping only the text.
   */
  public StageContent<T> sanitize() throws ParserConfigurationException {
    // One builder is reused for every teaser.
    final DocumentBuilder db = getDocumentBuilder();
    
    for (T c : getCalendarContainerList()) {
      for (Day day : c.getDays()) {
        for (Artifact artifact : day.getArtifacts()) {

          final String title;
          // A null title stays null; any other title is trimmed and then cleaned.
          if( artifact.getTitle() == null ) {
            title = null;
          } else {
            title = clean(artifact.getTitle().trim());
          }
          artifact.setTitle(title);
          final String category = clean(artifact.getCategory());
          artifact.setCategory(category);
          final String teaser = artifact.getTeaser();
          if (teaser != null && teaser.length() > 0) {
            try {
              // Unescaping turns entities such as "&lt;b&gt;" into real tags so the parser can
              // strip them. "<link 42>" becomes "<link>", because a bare number is not a
              // well-formed XML attribute.
              final String unescapedTeaser = StringEscapeUtils.unescapeHtml(teaser.trim()).replaceAll("<link[ 0-9]*>", "<link>");
              // Wrapping the text in <root> gives it a single document element, so leading text or
              // several sibling tags still parse.
              final Node fragmentNode = db.parse(new InputSource(new StringReader("<root>" + unescapedTeaser + "</root>"))).getDocumentElement();
              final String contentTeaser = getTextValue((Element)fragmentNode);
              if (contentTeaser == null) {
                System.err.println("null teaser:"+artifact.getId() );
              }
              final String printableTeaser = clean(contentTeaser);
              artifact.setTeaser(printableTeaser);
              // These assertions run only when assertions are enabled. They check that no angle
              // brackets or "&...;" entity-like runs survive cleaning.
              assert !printableTeaser.contains("<") : "Found less than after cleaning: " + printableTeaser;
              assert !printableTeaser.contains(">") : "Found greater than after cleaning: " + printableTeaser;
              assert !printableTeaser.matches(".*\\&[^ ]*;.*") : "Found entity after cleaning: " + printableTeaser;

            } catch (SAXException saxe) {
              System.err.println(saxe.getMessage());
            } catch (IOException ioe) {
              System.err.println(ioe.getMessage());
            }
          }
        }
      }
    }

    return this;
  }


  /**
   * Runs of two or more spaces are collapsed to one, so "a  b" becomes "a b".
   */
  private String clean(final String string) {
    return string.replace("&quot;", "\"")
      .replace('\u0092', '\'')
      .replace('\u00A0', ' ')  // &nbsp;
      .replace('\u2013', '-')  // dash
      .replace('\u2014', '-')  // dash
      .replace('\u2018', '`')  // left quote
      .replace('\u2019', '\'') // right quote
      .replace('\u2020', ',')  // dagger
      .replace('\u2022', '"')  // bullet
      .replaceAll("  +", " ")  // collapse runs of spaces
      .replace("\u0085", "\u2026");  // &hellip;
  }
  
  
  /**
   * Joins the text of all descendant text nodes, depth first and in document order, and drops the
   * tags: "<root>Hi <b>you</b></root>" gives "Hi you". Elements with no children add nothing.
   */
  private String getTextValue(final Element e) {
    final StringBuilder buffer = new StringBuilder();
    final NodeList childList = e.getChildNodes();
    for (int i = 0; i < childList.getLength(); i++) {
      final Node child = childList.item(i);

      if ((child.getNodeType() == Node.ELEMENT_NODE) && child.hasChildNodes()) {
        buffer.append(getTextValue((Element) child));
      }
      if (child.getNodeType() == Node.TEXT_NODE) {
        buffer.append(child.getNodeValue());
      }
    }

    return buffer.toString();
  }


  private DocumentBuilder getDocumentBuilder() throws ParserConfigurationException {
    final DocumentBuilderFactory d = DocumentBuilderFactory.newInstance();
    // Coalescing merges CDATA sections and adjacent text into single text nodes, so getTextValue,
    // which reads only text nodes, still picks up CDATA content.
    d.setCoalescing(true);
    d.setIgnoringElementContentWhitespace(true);
    d.setIgnoringComments(true);
    d.setExpandEntityReferences(false);
    // Reject DTDs to prevent external entity resolution; not every parser supports this feature
    try {
      d.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
    } catch (ParserConfigurationException unsupported) {
      // the parser does not support the feature
    }
    return d.newDocumentBuilder();
  }

  
  @Override
  public void writeExternal(final ObjectOutput out) throws IOException {
    // This write order must match the read order in readExternal.
    out.writeLong(serialVersionUID);
    out.writeUTF(baseHostName);
    out.writeInt(getCalendarContainerList().size());
    out.writeObject(getCalendarContainerList());
  }

  
  @Override
  public void readExternal(final ObjectInput in) throws IOException, ClassNotFoundException {
    // The version and the count are read only to advance the stream. appLocale is neither written
    // nor read, so after reading it keeps its default of null.
    in.readLong(); // serialVersionUID
    baseHostName = in.readUTF();
    in.readInt();
    setCalendarContainerList((List<T>) in.readObject());
  }
}
