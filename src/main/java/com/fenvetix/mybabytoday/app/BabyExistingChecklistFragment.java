/*
 * Builds the list for the existing-checklist screen from the app's stage content. Each calendar
 * container that has checklist artifacts gets one month header, followed by one row per checklist
 * artifact in that container's days. constructData fills itemList; getItemList and getItemViewType
 * read it, and addToItemList appends to it. Rows are flagged as the first item of their container
 * or the last item of the previous one. The pinned header shows the month or newborn label for the
 * section under a position.
 */
package com.fenvetix.mybabytoday.app;

import android.os.Bundle;

import com.fenvetix.calendarapp.app.CalendarFragment;
import com.fenvetix.calendarapp.app.CalendarListItem;
import com.fenvetix.calendarapp.common.Artifact;
import com.fenvetix.calendarapp.common.CalendarContainer;
import com.fenvetix.calendarapp.common.ContainerAndDay;
import com.fenvetix.calendarapp.common.Day;
import com.fenvetix.calendarapp.common.Month;
import com.fenvetix.calendarapp.common.StageContent;
import com.fenvetix.mybabytoday.R;

import java.util.ArrayList;

public class BabyExistingChecklistFragment extends CalendarFragment {

    /**
     * The codes double as adapter view types, so they must stay between zero and one less than the
     * constant count that getViewTypeCount returns.
     */
    protected static enum CalendarItemType {
        TYPE_CHECKLIST_ITEM(0x00),
        TYPE_CALENDAR_CONTAINER_ITEM(0x01),
        ;

        private int code;

        CalendarItemType(int code) {
            this.code = code;
        }

        public int getCode() {
            return this.code;
        }
    }

    BabyDatastore mBabyDatastore;

    ArrayList<CalendarListItem> itemList = new ArrayList<CalendarListItem>();

    @Override
    protected int getLayoutId() {
        return R.layout.calendar_fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mBabyDatastore = BabyDatastore.getInstance(getActivity());
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getItemViewType(int position) {
        if ((position) < getItemList().size()) {
            CalendarListItem item = itemList.get(position);
            // Returning -1 tells the Android list not to recycle this row's view; the same value
            // is returned for positions past the end of the list.
            return item.blockViewRecycling() ? -1 : item.getViewType();
        }

        return -1;
    }

    @Override
    public int getViewTypeCount() {
        // There are two constants, so view types 0 and 1 are valid.
        return CalendarItemType.values().length;
    }

    @Override
    protected void constructData() {
        // Cleared first so that a rebuild does not append to the previous rows.
        itemList.clear();

        int currPos = 0;
        CalendarContainer lastContainer = null;
        BabyCalendarCheckListItem lastItem = null;
        BabyApp application = (BabyApp)getActivity().getApplication();
        final StageContent<? extends CalendarContainer> stageContent = application.getStageContent();
        ContainerAndDay currentMonthAndDay = application.getCurrentMonthAndDay(true);

        for (CalendarContainer c : stageContent.getCalendarContainerList()) {
            if (! c.hasChecklistArtifact) {
                continue;
            }

            // The cast requires every container with checklist artifacts to be a Month.
            itemList.add(new MonthListItem((Month)c, CalendarItemType.TYPE_CALENDAR_CONTAINER_ITEM.getCode()));

            // Set the start position if this container is the current month.
            try {
                if (c.getSortOrder() == currentMonthAndDay.getCalendarContainer().getSortOrder()) {
                    startPos =  currPos;
                }
            }
            catch (NullPointerException npe) {
                // No current month.
                startPos =  currPos;
            }

            // currPos always equals the index of the next item added to itemList. For example,
            // container A with two checklist artifacts and container B with one give: A header at
            // 0, a1 at 1, a2 at 2, B header at 3, b1 at 4.
            currPos ++;      // Account for Month Header item

            for (Day day: c.getDays()) {
                for (Artifact artifact : day.getArtifacts()) {
                    if (artifact.isChecklistArtifact()) {
                        BabyCalendarCheckListItem bccl = new BabyCalendarCheckListItem(artifact, CalendarItemType.TYPE_CHECKLIST_ITEM.getCode());

                        // The first checklist row of a new container is flagged first, and the row
                        // stored just before it, the last one of the previous container, is
                        // flagged last. In the example above, a2 is flagged last when b1 is built.
                        if (c != lastContainer) {
                            bccl.setContainerFirst(true);
                            lastContainer = c;

                            if (lastItem != null) {
                                lastItem.setContainerLast(true);
                            }
                        }

                        lastItem = bccl;
                        itemList.add(bccl);
                        currPos ++;
                    }
                }
            }
        }

        // Always start at the first item.
        setStartPos(0);
    }

    @Override
    protected String getPinnedHeaderText(int position) {
        // The cast assumes each section entry is a MonthListItem header.
        MonthListItem monthListItem = (MonthListItem)getSections()[getSectionForPosition(position)];

        return BabyResourceHelper.getMonthHeaderText(getActivity(), monthListItem.getAgeInMonths());
    }

    @Override
    protected ArrayList<? extends CalendarListItem> getItemList() {
        return itemList;
    }

    @Override
    protected void addToItemList(CalendarListItem item) {
        itemList.add(item);
    }
}
