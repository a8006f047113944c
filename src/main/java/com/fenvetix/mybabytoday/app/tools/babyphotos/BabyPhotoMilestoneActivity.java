/*
 * Shows a vertical list of the 13 milestone choices through BabyPhotoMilestoneAdapter. Picking one
 * is handled by BabyPhotoMilestoneViewHolder, which sets the result and finishes this activity.
 * The Up button finishes without setting a result, so the caller gets RESULT_CANCELED and keeps
 * its current milestone.
 */
package com.fenvetix.mybabytoday.app.tools.babyphotos;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

import com.fenvetix.app.TrackPageView;
import com.fenvetix.calendarapp.app.BaseActivity;
import com.fenvetix.mybabytoday.R;

@TrackPageView("My Baby Today | Memories Choose Month")
public class BabyPhotoMilestoneActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_milestone_list);
        setTitleWithFont(getString(R.string.choose_a_month));

        ActionBar actionBar = getActionBar();
        // Enables the Up arrow, which is handled in onOptionsItemSelected as a cancel.
        if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);

        RecyclerView milestoneRecycler = (RecyclerView) findViewById(R.id.milestone_recycler);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        milestoneRecycler.setLayoutManager(layoutManager);

        milestoneRecycler.setAdapter(new BabyPhotoMilestoneAdapter());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            // No setResult call before finish, so the caller sees a cancelled result.
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
