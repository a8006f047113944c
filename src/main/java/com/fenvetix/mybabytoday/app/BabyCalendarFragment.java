/*
 * Builds the flat list behind the calendar: a bookend, then each month's header followed by its
 * days, then an end bookend. One memory promotion row is moved along so that it ends up after the
 * last qualifying day. The same pass picks the start position. The current day sets it, a day
 * holding the artifact named in the launch intent sets it afterwards, and later settings override
 * earlier ones. It is 0 before birth unless a later match replaces it, and the last row when the
 * baby is too old. The enum codes are the view types used for row reuse.
 */
package com.fenvetix.mybabytoday.app;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvetix.app.TrackPageView;
import com.fenvetix.calendarapp.app.BaseApplication;
import com.fenvetix.calendarapp.app.CalendarFragment;
import com.fenvetix.calendarapp.app.CalendarListItem;
import com.fenvetix.calendarapp.common.Artifact;
import com.fenvetix.calendarapp.common.BabyStageContent;
import com.fenvetix.calendarapp.common.Day;
import com.fenvetix.calendarapp.common.Month;
import com.fenvetix.calendarapp.common.MonthAndDay;
import com.fenvetix.calendarapp.util.BabyStageMapper;
import com.fenvetix.mybabytoday.R;
import com.fenvetix.mybabytoday.app.tools.babyphotos.MemoryListItem;

import java.util.ArrayList;
import java.util.Locale;

import org.joda.time.DateTime;

@TrackPageView("Calendar")
public class BabyCalendarFragment extends CalendarFragment {

    /**
     * The codes are 0 to 2, and getViewTypeCount returns 3, so every code is a valid view type.
     */
    protected enum CalendarItemType {
        TYPE_DAY_ITEM(0),
        TYPE_CALENDAR_CONTAINER_ITEM(1),
        TYPE_MEMORY_PROMOTION_ITEM(2);

        private int code;

        private CalendarItemType(int code) {
            this.code = code;
        }
        public int getCode() {
            return this.code;
        }
    }

    View mRootView;
    ArrayList<CalendarListItem> itemList = new ArrayList<CalendarListItem>(200);

    @Override
    protected int getLayoutId() {
        return R.layout.calendar_fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = super.onCreateView(inflater, container, savedInstanceState);
        return mRootView;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions past the end, and items that block reuse, get -1, which matches
        // Adapter.IGNORE_ITEM_VIEW_TYPE, so those views are never recycled.
        if (position < getItemList().size()) {
            CalendarListItem item = itemList.get(position);
            if (!item.blockViewRecycling()) {
                return item.getViewType();
            }
        }
        return -1;
    }

    @Override
    public int getViewTypeCount() {
        return CalendarItemType.values().length;
    }

    /**
     * Helper method to help initialize the data structure being used by the fragment
     */
    @Override
    protected void constructData() {
        // The list is rebuilt from scratch on every call.
        itemList.clear();

        BabyApp application = (BabyApp)getActivity().getApplication();
        BabyStageMapper stageMapper = application.getStageMapper();
        BabyStageContent stageContent = application.getStageContent();

        // Without stage content the method returns with the list left empty.
        if (stageContent == null) {
            Log.d("MyBabyToday", "Failed to get stage content for app");
            return;
        }

        // A notification names the artifact the calendar opens at.
        setStartArtifactId(getActivity().getIntent().getLongExtra(BaseApplication.EXTRA_ARTIFACT_ID, 0));
        // Returns the current month and day, which may be null. Every use of it below checks for
        // null first.
        MonthAndDay currMonthAndDay = application.loadCurrentMonthAndDay(false);
        int currPos = 0;
        int daysInOffset = 0;
        int birthdateNumber = 0;

        // currPos holds the index the next row will take. It is raised by one to count the opening
        // bookend.
        constructBookend(currPos, 1); // start with a bookend
        currPos++;

        if (stageMapper.isNotBorn()) {
            Log.d("MyBabyToday", "DueDate " + application.getBabyBirthDate().toString() + " INVALID_TOO_FAR_IN_FUTURE");
            setStartPos(0);
        }

        // One instance is created and moved within the list, never added twice.
        final MemoryListItem memoryListItem = new MemoryListItem(CalendarItemType.TYPE_MEMORY_PROMOTION_ITEM.getCode());
        for (Month month : stageContent.getMonths()) {
            MonthListItem monthListItem = new MonthListItem(month, CalendarItemType.TYPE_CALENDAR_CONTAINER_ITEM.getCode());

            if (currMonthAndDay != null && (currMonthAndDay.compareTo(month) == 0)) { //determine if this MonthListItem is the current Month
                monthListItem.setIsCurrentMonth(true);
            }
            itemList.add(monthListItem);
            currPos++;

            Locale locale = ((BabyApp)getActivity().getApplication()).getLocaleUtils().getAppLocale();
            int monthDaysSize = month.getDays().size();
            for (int i = 0; i < monthDaysSize; i++) {
                Day day = month.getDays().get(i);
                BabyDayListItem dayListItem = new BabyDayListItem(day, locale, CalendarItemType.TYPE_DAY_ITEM.getCode());
                // An artifact match later in this loop, or a later day, overrides this start
                // position.
                if (currMonthAndDay != null && (currMonthAndDay.compareTo(day) == 0)) {
                    dayListItem.setCurrentDay(true);
                    setStartPos(currPos);
                } else if (currMonthAndDay != null && (currMonthAndDay.compareTo(month) == 0)) {
                    dayListItem.setInCurrentContainer(true);
                }

                // remember the position of any BabyDayListItem that contains a Artifact.Id
                // matching startArtifactId
                if (getStartArtifactId() > 0) {
                    for (Artifact artifact : day.getArtifacts()) {
                        if (artifact.getId() == getStartArtifactId()) {
                            setStartPos(currPos);
                        }
                    }
                }

                // For a 30-day month, day index 0 is flagged first and index 29 last.
                dayListItem.setContainerFirst(i == 0);
                dayListItem.setContainerLast(i + 1 == monthDaysSize);
                itemList.add(dayListItem);
                currPos++;

                //determine birth date day of month and offset in days
                if (day.getDaysIn() == 0) {
                    birthdateNumber = day.getDayOfMonth();
                }
                if (day.getDayOfMonth() == birthdateNumber) {
                    daysInOffset = day.getDaysIn();
                }

                // Add the Memory Promotion item to the date list
                if (currMonthAndDay != null) {
                    final DateTime dayDateTime = day.getDate();
                    final DateTime currDateTime = currMonthAndDay.getDay().getDate();
                    // A day qualifies when it falls a whole number of weeks after the latest
                    // monthly birthday date, and its day-of-year is from 9 days before the current
                    // day up to the current day itself.
                    if (((day.getDaysIn() - daysInOffset) % 7 == 0)
                        && Math.abs(dayDateTime.getDayOfYear() - currDateTime.getDayOfYear()) < 10   //the day is within 10 days of the current day
                        && dayDateTime.getDayOfYear() - currDateTime.getDayOfYear() <= 0    //the date is either in the past or the present
                   ) {
                        final DateTime incrementedMonth = dayDateTime.plusMonths(1);
                        // Compares the first day of the next month with this day. Day-of-year 20
                        // against 32 gives 12, so a January 20 row qualifies, while January 28
                        // gives 4 and only qualifies if it is the monthly birthday date.
                        if ((incrementedMonth.withDayOfMonth(1).getDayOfYear() - dayDateTime.getDayOfYear() > 7) //more than 7 days remain before the first day of the next month
                            || (dayDateTime.getDayOfMonth() == birthdateNumber)
                        ) {
                            //Move the memory promotion item to the end of the list built so far.
                            // Its first insertion takes a position, so currPos moves on with it; a
                            // move from before the start row moves that row up one.
                            int memoryPos = itemList.indexOf(memoryListItem);
                            // The first insertion adds a row, so currPos moves on by one. A later
                            // move keeps the row count but shifts the rows after the old slot up
                            // by one, so a start row at 40 becomes 39 when the item leaves slot
                            // 35.
                            if (memoryPos < 0) {
                                currPos++;
                            } else if (memoryPos < getStartPos()) {
                                setStartPos(getStartPos() - 1);
                            }
                            itemList.remove(memoryListItem);
                            itemList.add(memoryListItem);
                        }
                    }
                }
            }
        }

        Log.d("MyBabyToday", "startPos: " + getStartPos());

        // The end bookend is added after every month, so the last-row start position set for
        // too-old babies points at it.
        constructEndBookend(); // end with a bookend
        if (stageMapper.isTooOld()) {
            Log.d("MyBabyToday", "DueDate " + application.getBabyBirthDate().toString() + " INVALID_TOO_FAR_IN_PAST, creating dummy Ending Week/Day/Artifact");
            setStartPos(itemList.size()-1);
        }
    }

    @Override
    protected String getPinnedHeaderText(int position) {
        // Each section is a MonthListItem, and its age in months gives the pinned header text.
        MonthListItem monthListItem = (MonthListItem)getSections()[getSectionForPosition(position)];
        return BabyResourceHelper.getMonthHeaderText(getActivity(), monthListItem.getAgeInMonths());
    }

    @Override
    protected ArrayList<CalendarListItem> getItemList() {
        return itemList;
    }

    @Override
    protected void addToItemList(CalendarListItem item) {
        itemList.add(item);
    }
}
