/*
 * Abstract list fragment that shows a calendar list built by subclasses, pins the current
 * section's header at the top while scrolling, and keeps the scroll position across pauses.
 * Subclasses fill the item list in constructData, using constructBookend and constructEndBookend
 * for end markers, and supply the layout and header text. CalendarViewAdapter wraps that list and
 * sends view types, section lookups and header text back to the fragment. onResume tracks the
 * page, rebuilds data if the day changed, registers a receiver for SET_ARTIFACT_INTENT and
 * restores either the saved position or startPos; onPause unregisters the receiver and saves the
 * first visible row and its offset.
 */
package com.fenvetix.calendarapp.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.fenvetix.app.TrackPageView;
import com.fenvetix.app.widget.PinnedHeaderListView;
import com.fenvetix.calendarapp.common.Artifact;
import com.fenvetix.calendarapp.common.CalendarContainerSectionIndexer;

import java.util.ArrayList;

import org.joda.time.DateTime;

public abstract class CalendarFragment extends ListFragment {

  // Broadcast action that scrolls the list to the current artifact
  public static final String SET_ARTIFACT_INTENT = "com.fenvetix.calendarapp.app.SET_ARTIFACT";

  /**
   * Replaced by a new adapter whenever data is rebuilt, because each adapter wraps the list that
   * getItemList returned when it was built.
   */
  private CalendarViewAdapter mAdapter;
  /**
   * Built in onCreate from the item list as constructed there.
   */
  private CalendarSectionIndexer indexer;
  /**
   * Pinned header view; its height is the top offset used when scrolling to startPos.
   */
  private View mheader;

  protected ThemeConfig themeConfig;

  protected final Object lock = new Object();

  protected SetArtifactReceiver artifactListener = null;
  /**
   * Keeps the receiver from being registered or unregistered twice across resume and pause.
   */
  private Boolean artifactListenerIsRegistered = false;

  protected long startArtifactId = 0;
  protected int startCalendarContainerId = 0;
  /**
   * List position that setSelectionCurrentArtifact scrolls to; constructBookend sets it, and a
   * negative value turns that scroll off.
   */
  protected int startPos = 0;
  
  /**
   * First visible row saved in onPause; -1 means none is saved, so setSelection falls back to
   * startPos.
   */
  private int index = -1;
  /**
   * Pixel offset of that row from the list top, or 0 if the list had no children.
   */
  private int top = 0;

  protected class SetArtifactReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent.getAction().equals(SET_ARTIFACT_INTENT)) {
        setSelectionCurrentArtifact();
      }
    }
  }

  /**
   * The codes double as adapter view types, so they must stay below TYPE_MAX_COUNT.
   */
  protected enum CalendarItemType {
    TYPE_DAY_ITEM(0), TYPE_CALENDAR_CONTAINER_ITEM(1);

    private int code;

    CalendarItemType(int code) {
      this.code = code;
    }

    public int getCode() {
      return code;
    }
  };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    themeConfig = ThemeConfig.getInstance();

    // Items must exist before the indexer is built from them.
    constructData();
    indexer = new CalendarSectionIndexer(getItemList().toArray());

    index = -1;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(getLayoutId(), container, false);

    // Created here but registered only in onResume.
    artifactListener = new SetArtifactReceiver();
    mAdapter = new CalendarViewAdapter();
    setListAdapter(mAdapter);

    PinnedHeaderListView listView = (PinnedHeaderListView) view.findViewById(android.R.id.list);
    // The adapter is the scroll listener, so each scroll reconfigures the pinned header for the
    // first visible row.
    listView.setOnScrollListener(mAdapter);
    mheader = LayoutInflater.from(getActivity()).inflate(themeConfig.layout.calendar_container, listView, false);
    mheader.setBackgroundResource(themeConfig.drawable.cal_container_header_background);
    listView.setPinnedHeaderView(mheader);

    listView.setItemsCanFocus(true);

    return view;
  }

  /**
   * Ignored until the fragment has a view, and a null date leaves the list as it is. Otherwise the
   * data and adapter are rebuilt and the saved position is dropped, so the list jumps to startPos.
   */
  public void refDateChanged(DateTime refDate) {
    if (getView() == null) {
      // Our fragment isnt even visible right now.
      return;
    }

    BaseApplication app = ((BaseApplication) getActivity().getApplication());

    if (refDate != null) {
      index = -1;

      // Reconstruct display data
      constructData();
      mAdapter = new CalendarViewAdapter();
      setListAdapter(mAdapter);

      // Scroll to the current artifact
      setSelectionCurrentArtifact();
    }
  }

  protected abstract void constructData();

  protected abstract String getPinnedHeaderText(int position);

  protected abstract int getLayoutId();

  protected abstract ArrayList<? extends CalendarListItem> getItemList();

  protected abstract void addToItemList(CalendarListItem newItem);

  /**
   * The page name for tracking, with the channel in front, from the class's TrackPageView
   * annotation; null (not tracked) without one.
   */
  protected String getOmniturePagename() {
    TrackPageView a = getClass().getAnnotation(TrackPageView.class);
    if (a == null) {
      return null;
    }
    return TrackingHelper.omnitureChannel + " | " + AutoTrackHelper.getOmniturePageName(a, this);
  }

  /**
   * The number of item view types; getItemViewType must return less than this.
   */
  public int getViewTypeCount() {
    return CalendarViewAdapter.TYPE_MAX_COUNT;
  }

  /**
   * Returns -1 for positions past the list and for items that block recycling or are neither day
   * nor container items; ListView never recycles views of type -1. For example, a DayListItem
   * gives 0 and a CalendarContainerListItem gives 1.
   */
  public int getItemViewType(int position) {
    int type = -1;

    ArrayList<? extends CalendarListItem> itemList = getItemList();
    if (position < itemList.size()) {
      CalendarListItem item = itemList.get(position);
      if (!item.blockViewRecycling()) {
        if (item instanceof DayListItem) {
          type = CalendarItemType.TYPE_DAY_ITEM.getCode();
        }
        else if (item instanceof CalendarContainerListItem) {
          type = CalendarItemType.TYPE_CALENDAR_CONTAINER_ITEM.getCode();
        }
      }
    }

    return type;
  }

  protected void setStartArtifactId(long artifactId) {
    this.startArtifactId = artifactId;
  }

  protected long getStartArtifactId() {
    return this.startArtifactId;
  }

  protected void setStartCalendarContainerId(int containerId) {
    this.startCalendarContainerId = containerId;
  }

  protected int getStartCalendarContainerId() {
    return this.startCalendarContainerId;
  }

  protected void setStartPos(int pos) {
    this.startPos = pos;
  }

  protected int getStartPos() {
    return this.startPos;
  }

  public void setSelectionCurrentArtifact() {
    index = -1;

    // Scroll to the start position, below the pinned header, once resumed.
    if (startPos >= 0 && isResumed()) {
      // Posted to the list's queue so the scroll runs after pending layout, once the header's
      // height is known.
      getListView().post(new Runnable() {
        @Override
        public void run() {
          getListView().setSelectionFromTop(startPos, mheader.getHeight());
        }
      });
    }
  }

  /**
   * Appends a too-late bookend without changing startPos.
   */
  protected void constructEndBookend() {
    Resources res = getResources();
    Artifact bookend = new Artifact();
    bookend.artifactType = 6;
    bookend.setCategory(res.getString(themeConfig.string.calendar_toolate_category));
    bookend.setTeaser(res.getString(themeConfig.string.calendar_toolate_teaser));
    bookend.setUrl(res.getString(themeConfig.string.website_toolate_url));
    BookendListItem listItem = new BookendListItem(bookend);
    addToItemList(listItem);
  }

  /**
   * endType 1 uses the too-soon texts and 2 the too-late ones; any other value adds a bookend with
   * none of these set. The method records currPos as startPos and returns the next position, so
   * currPos 12 sets startPos to 12 and returns 13.
   */
  protected int constructBookend(int currPos, int endType) {
    Resources res = getResources();
    Artifact bookend = new Artifact();
    bookend.artifactType = 6;

    if (1 == endType) {
      bookend.setCategory(res.getString(themeConfig.string.calendar_toosoon_category));
      bookend.setTeaser(res.getString(themeConfig.string.calendar_toosoon_teaser));
      bookend.setUrl(res.getString(themeConfig.string.website_toosoon_url));
    }
    else if (2 == endType) {
      bookend.setCategory(res.getString(themeConfig.string.calendar_toolate_category));
      bookend.setTeaser(res.getString(themeConfig.string.calendar_toolate_teaser));
      bookend.setUrl(res.getString(themeConfig.string.website_toolate_url));
    }

    BookendListItem endBookend = new BookendListItem(bookend);
    addToItemList(endBookend);

    setStartPos(currPos);
    currPos++;

    return currPos;
  }

  /**
   * Data is checked and rebuilt before the receiver is registered and before the scroll position
   * is restored against the current adapter.
   */
  @Override
  public void onResume() {
    super.onResume();
    trackView();
    setupData();
    registerArtifactListener();
    setSelection();
  }

  private void setupData() {
    // Does nothing until a reference date is set.
    if (((CalendarApp) getActivity().getApplication()).getRefDate() != null) {
      // Notified before validateToday; a rebuild there replaces the adapter so it wraps the new list.
      mAdapter.notifyDataSetChanged();

      // If today has changed, rebuild the data and drop the saved scroll position.
      CalendarApp app = (CalendarApp) getActivity().getApplication();
      if (app.validateToday()) {
        constructData();
        mAdapter = new CalendarViewAdapter();
        setListAdapter(mAdapter);
        index = -1;
      }
    }
  }

  private void registerArtifactListener() {
    if (!artifactListenerIsRegistered) {
      getActivity().registerReceiver(artifactListener, new IntentFilter(SET_ARTIFACT_INTENT));
      artifactListenerIsRegistered = true;
    }
  }

  /**
   * Restores the row and offset saved in onPause, or scrolls to startPos when none is saved or the
   * data was rebuilt.
   */
  private void setSelection() {
    if (index != -1) {
      getListView().setSelectionFromTop(index, top);
    }
    else {
      setSelectionCurrentArtifact();
    }
  }

  /**
   * Pages without a TrackPageView annotation are not tracked; otherwise the same name goes to both
   * the page tracker and trackFlurryEvent.
   */
  void trackView() {

    TrackingHelper helper = TrackingHelper.getInstance();

    String pageName = getOmniturePagename();
    if (pageName != null) {
      helper.trackOmniturePage(getOmniturePagename(), null);
      helper.trackFlurryEvent(pageName, true, null);
    }
  }

  @Override
  public void onPause() {
    super.onPause();

    if (artifactListenerIsRegistered) {
      getActivity().unregisterReceiver(artifactListener);
      artifactListenerIsRegistered = false;
    }

    // Saving the first child's offset as well lets a partly scrolled row come back at the same
    // place.
    index = getListView().getFirstVisiblePosition();

    View v = getListView().getChildAt(0);
    top = (v == null) ? 0 : v.getTop();
  }

  /**
   * A row starts a section exactly when its view type is the calendar container type.
   */
  private class CalendarSectionIndexer extends CalendarContainerSectionIndexer {
    public CalendarSectionIndexer(Object[] sections) {
      super(sections);
    }

    @Override
    protected boolean isSectionHeader(int position) {
      return CalendarFragment.this.getItemViewType(position) == CalendarItemType.TYPE_CALENDAR_CONTAINER_ITEM.getCode();
    }
  }

  /**
   * Section lookups go to the indexer built in onCreate.
   */
  public int getPositionForSection(int section) {
    return indexer.getPositionForSection(section);
  }

  public int getSectionForPosition(int position) {
    return indexer.getSectionForPosition(position);
  }

  public Object[] getSections() {
    return indexer.getSections();
  }

  protected class SimpleCacheObject {
    public TextView textView;
  }

  /**
   * Wraps the fragment's item list and forwards view types, section lookups and header text to the
   * fragment, so subclasses control all of them.
   */
  protected class CalendarViewAdapter extends ArrayAdapter<CalendarListItem> implements PinnedHeaderListView.PinnedHeaderAdapter, AbsListView.OnScrollListener, SectionIndexer {
    /**
     * Upper bound on view type codes; both codes in CalendarItemType fit within it.
     */
    private static final int TYPE_MAX_COUNT = 5;

    public CalendarViewAdapter() {
      // ArrayAdapter uses the given list itself rather than a copy, so items the fragment adds
      // appear after notifyDataSetChanged.
      super(getActivity(), themeConfig.layout.calendar_container, (ArrayList<CalendarListItem>) getItemList());
    }

    @Override
    public boolean isEnabled(int position) {
      CalendarListItem item = getItemList().get(position);

      return item.isEnabled();
    }

    @Override
    public boolean areAllItemsEnabled() {
      // Returning false makes ListView ask isEnabled for each row, so items whose isEnabled is
      // false cannot be clicked.
      return false;
    }

    @Override
    public int getItemViewType(int position) {
      return CalendarFragment.this.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
      return CalendarFragment.this.getViewTypeCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      CalendarListItem item = getItemList().get(position);

      // The fragment is the page that checklist changes are tracked under.
      return item.getView(getActivity(), convertView, parent, CalendarFragment.this);
    }

    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
      // The tag caches the label view, so the lookup and the background setup run only the first
      // time a header is configured.
      SimpleCacheObject cachedObject = (SimpleCacheObject) header.getTag();

      if (cachedObject == null) {
        BitmapDrawable background = (BitmapDrawable) header.getBackground();
        if (background != null) {
          // Repeats the background horizontally so it fills the header's width.
          background.setTileModeX(Shader.TileMode.REPEAT);
        }

        cachedObject = new SimpleCacheObject();

        cachedObject.textView = (TextView) header.findViewById(themeConfig.id.calendar_container_label);

        header.setTag(cachedObject); // bind the holder object to the header
      }

      cachedObject.textView.setText(getPinnedHeaderText(position));
    }

    @Override
    public int getPinnedHeaderState(int position) {
      // Hidden when the position is in no section, pushed up on the last row before the next
      // section so the header can be pushed off, pinned otherwise.
      if (getSectionForPosition(position) == CalendarContainerSectionIndexer.NO_SECTION) {
        return PinnedHeaderListView.PINNED_HEADER_GONE;
      }

      int section = getSectionForPosition(position);
      int nextSectionPosition = getPositionForSection(section + 1);
      // With sections starting at rows 0 and 5, row 4 is pushed up and rows 0 to 3 stay pinned;
      // rows of the last section have no next section and stay pinned.
      if (nextSectionPosition != CalendarContainerSectionIndexer.NO_SECTION && position == nextSectionPosition - 1) {
        return PinnedHeaderListView.PINNED_HEADER_PUSHED_UP;
      }

      return PinnedHeaderListView.PINNED_HEADER_VISIBLE;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
      if (view instanceof PinnedHeaderListView) {
        ((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
      }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    public String getPinnedHeaderText(int position) {
      return CalendarFragment.this.getPinnedHeaderText(position);
    }

    @Override
    public int getPositionForSection(int section) {
      return CalendarFragment.this.getPositionForSection(section);
    }

    @Override
    public int getSectionForPosition(int position) {
      return CalendarFragment.this.getSectionForPosition(position);
    }

    @Override
    public Object[] getSections() {
      return CalendarFragment.this.getSections();
    }
  }
}
