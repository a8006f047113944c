/*
 * Shows one half of the stored checklist, either the open items or the done ones, as chosen by the
 * ARG_IS_OPEN argument. populateDisplay reads every item from the datastore, keeps the ones in
 * this fragment's state, sorts them and hands them to CheckListAdapter. Ticking a row flips the
 * item in the datastore as its slide animation starts. When the animation ends, the item is
 * removed from the visible list and a local broadcast goes out. Every instance listens for that
 * broadcast between onResume and onPause and reloads, so a sibling open or done list picks up the
 * moved item. A context menu edits or deletes the pressed item.
 */
package com.fenvetix.mybabytoday.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvetix.calendarapp.app.BaseFragment;
import com.fenvetix.calendarapp.app.TrackingHelper;
import com.fenvetix.calendarapp.app.activity.EasyFragmentActivity;
import com.fenvetix.mybabytoday.R;
import com.fenvetix.mybabytoday.app.model.CheckListItem;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class BabyChecklistFragment extends BaseFragment {
    /**
     * The same action string is sent by performToggle and doDelete and matched by the receiver
     * registered in onResume.
     */
    private static final String CHECKLIST_CHANGED_ACTION = "CHECKLIST_CHANGE_ACTION";
    private static final String ARG_IS_OPEN="ARG_IS_OPEN";

    View mRootView;
    ListView mCheckListView;

    private CheckListAdapter mAdapter;
    /**
     * Holds the unfiltered datastore list from the last populateDisplay. performToggle and
     * doDelete update it so it stays in step with the filtered adapter list.
     */
    private List<CheckListItem> mAllCheckListItems;
    private LocalBroadcastManager mBroadcastManager;
    private ChecklistChangedReceiver mReceiver;
    TextView mEmptyView;
    private Animation mSlideLeftAnimation;
    private Animation mSlideRightAnimation;
    /**
     * True lists items that are not done, and false lists done items. It also decides which
     * direction of checkbox change counts as a toggle.
     */
    private boolean mIsShowingOpen = true;
    private String mAnalyticsTag;


    /**
     * Writes the open/done flag into the caller's bundle, which must not be null, and attaches
     * that same bundle as the arguments.
     */
    public static BabyChecklistFragment newInstance(Context context, Bundle args, boolean isOpen) {
        BabyChecklistFragment frag = new BabyChecklistFragment();

        args.putBoolean(ARG_IS_OPEN, isOpen);
        frag.setArguments(args);

        return frag;

    }


    /**
     * Looks up views in the inflated root, so it only works after onCreateView has set mRootView.
     */
    private View findViewById(int id) {
        return mRootView.findViewById(id);
    }

    private BabyApp getBabyApp() {
        // The cast holds only while the hosting application is a BabyApp, and it needs an attached
        // activity.
        return (BabyApp)getActivity().getApplication();
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        // Arguments must already be set, as newInstance does. A missing flag reads as false, which
        // means the done list.
        mIsShowingOpen = getArguments().getBoolean(ARG_IS_OPEN);
        // Produces "Checklist: open" or "Checklist: done", which is used for page views and for
        // toggle events.
        mAnalyticsTag = "Checklist" + (mIsShowingOpen ? ": open" : ": done");
    }

    @Override
    public void trackView() {
        TrackingHelper.getInstance().trackOmniturePageView(mAnalyticsTag, null);
        TrackingHelper.getInstance().trackFlurryPageView(mAnalyticsTag, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.baby_check_list_frag, container, false);

        mEmptyView = (TextView)findViewById(R.id.checklist_empty);
        mCheckListView = (ListView) findViewById(R.id.checklist_listview);

        mAdapter = new CheckListAdapter();
        mCheckListView.setAdapter(mAdapter);
        // The adapter doubles as the row click listener. Registering the list for a context menu
        // routes long presses to onCreateContextMenu.
        mCheckListView.setOnItemClickListener(mAdapter);
        mCheckListView.setEmptyView(mEmptyView);
        registerForContextMenu(mCheckListView);

        mSlideRightAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_right);
        mSlideLeftAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_left);

        // Must run after mEmptyView and mAdapter are set, because it writes to both.
        populateDisplay();

        return mRootView;


    }

    private void populateDisplay() {
        mAllCheckListItems = getBabyApp().getDatastore().getCheckListItems();
        // Filtering a copy leaves mAllCheckListItems whole for later index lookups.
        List<CheckListItem> subset = new ArrayList<CheckListItem>(mAllCheckListItems);

        if(mIsShowingOpen) {
            mEmptyView.setText(R.string.checklist_empty_open);
        }
        else {
            mEmptyView.setText(R.string.checklist_empty_done);
        }

        for(Iterator<CheckListItem> iter = subset.iterator(); iter.hasNext();) {
            CheckListItem cli = iter.next();
            // Drops items whose done flag equals this list's flag. With mIsShowingOpen true, done
            // items go and open items stay.
            if(cli.isDone() == mIsShowingOpen) {
                iter.remove();
            }
        }
        // The order comes from CheckListItem's natural ordering.
        Collections.sort(subset);
        mAdapter.setCheckListItems(subset);
        mAdapter.notifyDataSetChanged();

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);


        switch(v.getId()) {
            case  R.id.checklist_listview:
                // The cast holds because this case only runs for the list view, whose context
                // menus carry adapter positions.
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
                CheckListItem cli = mAdapter.getItem(info.position);

                MenuInflater inflater = getActivity().getMenuInflater();
                inflater.inflate(R.menu.checklist_context, menu);
                menu.setHeaderTitle(cli.getActivityName());
                // Artifact-based items are offered delete only, so the edit entry is taken out
                // after inflating.
                if(cli.isArtifact()) {
                    menu.removeItem(R.id.cli_edit);
                }
                break;
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean handled = true;

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        // Context item selections reach every fragment in the activity. A press from another list,
        // such as the sibling open or done fragment, therefore returns false so another handler
        // can take it.
        if(info.targetView.getParent() != mCheckListView) {
            return false;
        }
        final CheckListItem cli = mAdapter.getItem(info.position);


        switch (item.getItemId()) {
            case R.id.cli_edit:
                doEditItem(cli);
                break;
            case R.id.cli_delete:
                doDelete(cli);
                break;
            default:
                handled = super.onContextItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Updates the adapter list, the cached full list and the stored list. It then broadcasts so
     * that every listening instance reloads.
     */
    private void doDelete(CheckListItem cli) {
        mAdapter.remove(cli);
        mAllCheckListItems.remove(cli);

        mAdapter.notifyDataSetChanged();
        getBabyApp().getDatastore().removeCheckListItem(cli);
        mBroadcastManager.sendBroadcast(new Intent(CHECKLIST_CHANGED_ACTION));
    }

    /**
     * Holds the filtered items being shown and the items whose toggle animation has started, and
     * it also handles row clicks.
     */
    class CheckListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        List<CheckListItem> checkListItems = new ArrayList<CheckListItem>();
        /**
         * Filled by the animation-start callback and emptied by performToggle at animation end.
         */
        List<CheckListItem> toggleQueue = new ArrayList<CheckListItem>();

        public void setCheckListItems(List<CheckListItem> checkListItems) {
            // Keeps the caller's list itself, so the count and rows follow that list until the
            // next call.
            this.checkListItems = checkListItems;
        }

        @Override
        public int getCount() {
            return checkListItems.size();
        }

        @Override
        public CheckListItem getItem(int position) {
            return checkListItems.get(position);
        }

        @SuppressWarnings("UnusedDeclaration")
        public void remove(CheckListItem cli) {
            checkListItems.remove(cli);
        }

        /**
         * For each queued item, removes it from the visible list and sets the matching cached
         * entry to done for the open list, or to not done for the done list, logging the matching
         * event.
         */
        void performToggle() {
            for(CheckListItem cli : toggleQueue) {
                checkListItems.remove(cli);

                int pos = mAllCheckListItems.indexOf(cli);
                mAllCheckListItems.get(pos).setDone(mIsShowingOpen);
                if(mIsShowingOpen) {
                    TrackingHelper.getInstance().trackOmnitureEvent("Checklist Item Done", mAnalyticsTag);
                }
                else {
                    TrackingHelper.getInstance().trackOmnitureEvent("Checklist Item Undone", mAnalyticsTag);
                }
            }
            toggleQueue.clear();

            // Posting defers the broadcast and redraw until after the current animation callback
            // returns. The broadcast also reaches this fragment's own receiver, which reloads from
            // the datastore.
            mCheckListView.post(new Runnable() {
                public void run() {
                    mBroadcastManager.sendBroadcast(new Intent(CHECKLIST_CHANGED_ACTION));
                    // reset the states
                    notifyDataSetChanged();
                }
            });

        }

        void addItemToToggleQueue(CheckListItem cli) {
            toggleQueue.add(cli);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int pos, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View res = convertView;

            // A new row gets its checkbox listener once. A recycled row keeps its listener, and
            // only its holder fields are refreshed below.
            if (res == null) {
                res = getActivity().getLayoutInflater().inflate(R.layout.check_list_item, null);
                holder = new ViewHolder();
                holder.checkBox = (CheckBox)res.findViewById(R.id.checklist_item_checkbox);
                // The listener reads itemHolder.position at event time, so it follows whichever
                // item the recycled row shows now.
                final ViewHolder itemHolder = holder;
                holder.checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Only a change toward the other state counts, so the setChecked call made
                        // while binding, which sets the item's own state, is ignored. Example: in
                        // the open list a user tick gives isChecked true, equal to mIsShowingOpen,
                        // and proceeds. In the done list an untick gives false, equal to false,
                        // and also proceeds.
                        if(isChecked != mIsShowingOpen) {
                            return;
                        }

                        // Disabling blocks a second change on this row until the row is rebound,
                        // where it is enabled again.
                        buttonView.setEnabled(false);

                        Animation anim;
                        if(mIsShowingOpen) {
                            anim = mSlideRightAnimation;
                        }
                        else {
                            anim = mSlideLeftAnimation;
                        }

                        // Expects the checkbox to sit two layout levels below the RelativeLayout
                        // row that slides away.
                        RelativeLayout relativeLayout = (RelativeLayout)buttonView.getParent().getParent();
                        // Marking the item at once makes onItemClick ignore taps on this row while
                        // it animates, because its done flag no longer matches the list.
                        mAdapter.getItem(itemHolder.position).setDone(mIsShowingOpen);

                        // The two animation objects are shared by all rows, so each start replaces
                        // the listener set by the previous toggle.
                        anim.setAnimationListener(new SimpleAnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                super.onAnimationStart(animation);

                                CheckListItem item = getItem(itemHolder.position);
                                // The datastore flips its own stored copy, while the queued item
                                // leaves the visible list later in performToggle.
                                getBabyApp().getDatastore().toggleCheckListItem(item);
                                mAdapter.addItemToToggleQueue(item);
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                super.onAnimationEnd(animation);
                                mAdapter.performToggle();
                            }
                        });

                        relativeLayout.startAnimation(anim);
                    }
                });
                holder.teaser = (TextView)res.findViewById(R.id.checklist_item_teaser);
                res.setTag(holder);
            } else {
                holder = (ViewHolder) res.getTag();
            }

            CheckListItem cli = getItem(pos);

            // Binding resets the checked state, enabled state and visibility left from a previous
            // item, including a row that was disabled during a toggle.
            holder.checkBox.setChecked(cli.isDone());
            holder.checkBox.setEnabled(true);
            res.setVisibility(View.VISIBLE);

            holder.teaser.setText(cli.getActivityName());

            // Saved for the checkbox listener, which looks up the row's item by this position.
            holder.position = pos;

            return res;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

            CheckListItem cli = getItem(position);
            // Opens the detail screen only for items still in this list's state, so an item in the
            // middle of a toggle is skipped.
            if(cli.isDone() != mIsShowingOpen) {
                // Artifact items pass their artifact id. Custom items pass null along with the
                // item itself.
                Bundle args = BabyArtifactDetailFragment.getArgs(cli.isArtifact() ? cli.getArtifactId() : null, cli);
                Intent intent = EasyFragmentActivity.getLaunchIntent(view.getContext(), BabyArtifactDetailFragment.class.getName(), 0, args);
                startActivity(intent);
            }
        }
    }

    private class ChecklistChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every broadcast triggers a reload, including the ones this instance sent itself.
            doPostUpdate();
        }
    }

    public static class ViewHolder {
        CheckBox checkBox;
        TextView teaser;
        int position;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The manager and a fresh receiver are set up on every resume. populateDisplay then picks
        // up any change made while the fragment was paused.
        mBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        mReceiver = new ChecklistChangedReceiver();
        mBroadcastManager.registerReceiver(mReceiver, new IntentFilter(CHECKLIST_CHANGED_ACTION));

        populateDisplay();
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            mBroadcastManager.unregisterReceiver(mReceiver);
        } catch(Exception ex) {
            // fine to ignore this if it's already been removed
        }
    }

    private void doEditItem(CheckListItem cli) {
        Intent intent = new Intent(getActivity(), EditCheckListItemActivity.class);
        Gson gson = BabyDatastore.getGson();
        // The item travels as JSON built with the datastore's Gson under the key
        // "extra_item_json".
        intent.putExtra("extra_item_json", gson.toJson(cli));
        startActivity(intent);
    }


    private void doPostUpdate() {
        final Activity activity = getActivity();
        // Skips the reload once the fragment is detached. Posting to the root view runs
        // populateDisplay on the UI thread after the current work finishes.
        if(activity != null) {
            mRootView.post(new Runnable() {
                @Override
                public void run() {
                    populateDisplay();
                }
            });
        }

    }

}
