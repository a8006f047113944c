/*
 * Downloads an XML response from a URL and turns it into a BirthClubPost through a SAX handler,
 * and provides a task that builds that URL from the application's reference date and stores the
 * result on the application. Control runs from BirthClubTask.doWork to getBirthClubPost, which
 * creates a fresh BirthClubParser that parses on its first request. The SAX callbacks fill one
 * post as each tag closes. Connection and parse failures still yield a post, carrying
 * CONNECTION_ERROR or PAYLOAD_ERROR instead of data.
 */
package com.fenvetix.calendarapp.app;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;

import com.fenvetix.calendarapp.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.joda.time.DateTime;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public class BirthClub
{
  /**
   * Each call builds a new parser, so the URL is fetched and parsed again every time. The result
   * is null when the document has no response element and no exception occurred.
   */
  public BirthClubPost getBirthClubPost(String url){
    return new BirthClubParser(url).getBirthClubPost();
  }

  /**
   * Outcome of one fetch; UNKNOWN remains when the response carries no statusCode element.
   */
  public enum Status
  {
    UNKNOWN,
    SUCCESS,
	  CONNECTION_ERROR,
    SERVER_INTERACTION_ERROR,
	  PAYLOAD_ERROR
  }

  /**
   * Each field stays null for any tag the response omits.
   */
  public class BirthClubPost
  {
    public String title = null;
    public String url = null;
    public Drawable avatar = null;
    public String screenName = null;
    public Status status = Status.UNKNOWN;
    public String groupUrl = null;
  }

  public class BirthClubParser extends DefaultHandler
  {
    public static final String TAG_RESPONSE = "response";
    public static final String TAG_STATUS = "statusCode";
    public static final String TAG_TITLE = "post_title";
    public static final String TAG_URL = "post_url";
    public static final String TAG_AVATAR = "post_avatar";
    public static final String TAG_SCREEN_NAME = "post_screen_name";
    public static final String TAG_GROUP_URL = "group_url";

    /**
     * Created at the start of a response element and null until then, so endElement ignores
     * everything outside a response.
     */
    private BirthClubPost post = null;
    /**
     * Set true at the end of a response element or after a failure, so a later getBirthClubPost on
     * the same parser does not fetch again.
     */
    private boolean parsed = false;
    private final String url;
    /**
     * Holds the text gathered since the last end tag; endElement clears it only once a post
     * exists.
     */
    private final StringBuilder characterData;

    public BirthClubParser(String url) {
      Log.v("BaseApplication","BirthClub preparing to parse " + url);
      this.url = url;
      this.characterData = new StringBuilder();
    }

    /**
     * Parses lazily; if the document had no response element, parsed stays false and the next call
     * fetches again.
     */
    public BirthClubPost getBirthClubPost(){
      if (!parsed){
        parse();
      }
      return post;
    }

    /**
     * The connection's stream goes straight into the SAX parser with this object as handler, so
     * the callbacks below run synchronously inside parser.parse. IOException is caught before
     * Exception so read failures map to CONNECTION_ERROR while SAX and setup errors map to
     * PAYLOAD_ERROR; either way any partly filled post is replaced.
     */
    public void parse(){
      InputStream urlInputStream = null;
      try {
        final URLConnection site = new URL(url).openConnection();
        urlInputStream = site.getInputStream();
        final SAXParserFactory factory = SAXParserFactory.newInstance();
        // The handler matches tags by localName, which only a namespace-aware parser fills in.
        factory.setNamespaceAware(true);
        if (null != factory){
          final SAXParser parser = factory.newSAXParser();
          parser.parse(urlInputStream, this);
        }
      }
      catch (IOException ioe) {
        Log.e("BaseApplication","BirthClub exception retrieving " + url + ", " + ioe.getMessage()); //$NON-NLS-1$
        post = new BirthClubPost();
        post.status = Status.CONNECTION_ERROR;
        parsed = true;
      }
      catch (Exception e) {
        Log.e("BaseApplication","BirthClub exception retrieving/parsing " + url + ", " + e.getMessage()); //$NON-NLS-1$
        post = new BirthClubPost();
        post.status = Status.PAYLOAD_ERROR;
        parsed = true;
      } finally {
        // The stream is closed on every path, and a failure to close is ignored so it cannot
        // replace the parse result.
        if (urlInputStream != null) {
          try {urlInputStream.close();} catch (Exception ignore) {} 
        }
      }
    }

    // External entities are never loaded from the remote document.
    @Override
    public InputSource resolveEntity(String publicId, String systemId)
    {
      return new InputSource(new StringReader(""));
    }

    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes)
    {
      // A second response element starts a fresh post, so only the last one in the document is
      // returned.
      if (localName.equalsIgnoreCase(TAG_RESPONSE)){
        post = new BirthClubPost();
        parsed = false;
      }
    }

    @Override
    public void endElement(String uri, String localName, String name)
    {
      if (post != null){
        // Trimmed so whitespace and line breaks between tags never reach the fields.
        final String characters = characterData.toString().trim();
        if (localName.equalsIgnoreCase(TAG_RESPONSE)){
          parsed = true;
        }
        else if (localName.equalsIgnoreCase(TAG_STATUS)){
          Log.v("BaseApplication","BirthClub xml statusCode: " + characters);
          try
          {
            // For example 200 gives SUCCESS, 404 gives SERVER_INTERACTION_ERROR, and text such as
            // abc throws and gives PAYLOAD_ERROR.
            final int xmlStatus = Integer.parseInt(characters);
            if (200 ==  xmlStatus){
              post.status = Status.SUCCESS;
            } else {
              post.status = Status.SERVER_INTERACTION_ERROR;
            }
          }
          catch(Exception ex){
            Log.e("BaseApplication","Error parsing BirthClub statusCode", ex);
            post.status = Status.PAYLOAD_ERROR;
          }

        }
        else if (localName.equalsIgnoreCase(TAG_TITLE))
        {
          Log.v("BaseApplication","BirthClub xml post_title: " + characters);
          post.title = characters;
        }
        else if (localName.equalsIgnoreCase(TAG_URL)){
          Log.v("BaseApplication","BirthClub xml post_url: " + characters);
          post.url = characters;
        }
        else if (localName.equalsIgnoreCase(TAG_AVATAR))
        {
          Log.v("BaseApplication","BirthClub xml post_avatar: " + characters);
          // The avatar text goes to NetworkUtil.fetchDrawable, which runs inside the parse on the
          // same thread.
          post.avatar = NetworkUtil.fetchDrawable(characters);
        }
        else if (localName.equalsIgnoreCase(TAG_SCREEN_NAME)){
          Log.v("BaseApplication","BirthClub xml post_screen_name: " + characters);
          post.screenName = characters;
        }
        else if (localName.equalsIgnoreCase(TAG_GROUP_URL)){
          Log.v("BaseApplication","BirthClub xml group_url: " + characters);
          post.groupUrl = characters;
        }

        // Clearing after each end tag keeps one element's text from running into the next field.
        characterData.setLength(0);
      }
    }

    @Override
    public void characters(char[] ch, int start, int length)
    {
      // SAX may split one text node across several calls, so pieces are appended rather than
      // assigned.
      characterData.append(ch, start, length);
    }
  }
  
  /**
   * Fetches the post for the application's due date, either on a background thread through execute
   * or on the current thread through doInForeground.
   */
  public class BirthClubTask extends AsyncTask<Void, Void, Void>
  {
    BaseApplication application = null;
    BirthClub club = null;
    
    public BirthClubTask(BaseApplication app, BirthClub club)
    {
      super();
      this.application = app;
      this.club = club;
    }
    
    // Runs the work on the calling thread.
    public void doInForeground(){
      doWork();
    }
    
    @Override
    protected Void doInBackground(Void... params) {
      return doWork();
    }
    
    private Void doWork(){
      // Each failed precondition is logged and the task ends without touching the application's
      // post.
      if (application != null && club != null) {
        DateTime dueDate = application.getRefDate();
        if (dueDate != null) {
          if (NetworkUtil.isNetworkAvailable(application)) {
            String format = application.getString(R.string.birth_club_date_format);
            // The date pattern comes from a string resource and is formatted in the device locale,
            // then substituted into the birth_club resource to form the group URL.
            SimpleDateFormat df = new SimpleDateFormat(format, Locale.getDefault());
            String dateStr = df.format(dueDate.toDate());
            String groupUrl = application.getString(R.string.birth_club, dateStr);
            if (null == groupUrl || groupUrl.equals("")) { //$NON-NLS-1$
              Log.v("BaseApplication","BirthClubTask: no BirthClub URL available, not set for locale?");
            }
            else {
              // The stored post may carry an error status; it is read back from the application
              // only for logging.
              application.setBirthClubPost(club.getBirthClubPost(groupUrl));
              BirthClubPost post = application.getBirthClubPost();
              if (post != null){
                Log.v("BaseApplication","BirthClubPost set to: " + post.title);
              }
            }
          } else {
            Log.v("BaseApplication","BirthClubTask: no network available.");
          }
        } else {
          Log.v("BaseApplication","BirthClubTask: no due date available.");
        }
      } else {
        Log.w("BaseApplication","BirthClubTask: uninitialized. Need Application and BirthClub.");
      }
      
      return null;
    }
  }
}
