/*
 * Shows a compact child profile with name, age and photo, and turns a tap on any of its parts into
 * a broadcast. The constructor fetches the application and datastore, and inflation wires the
 * child views and fills them through refresh. refresh can be called again later to pick up
 * changes. In the layout editor the datastore is skipped and placeholder text is shown instead.
 */
package com.fenvetix.mybabytoday.app.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvetix.app.model.Child;
import com.fenvetix.calendarapp.app.model.BabyPhoto;
import com.fenvetix.calendarapp.common.MonthAndDay;
import com.fenvetix.mybabytoday.R;
import com.fenvetix.mybabytoday.app.BabyApp;
import com.fenvetix.mybabytoday.app.BabyDatastore;
import com.fenvetix.mybabytoday.app.BabyResourceHelper;

public class MiniProfile extends FrameLayout implements View.OnClickListener {

    /**
     * This is the action of the broadcast sent on each click; the intent carries no extras.
     */
    public static final String PROFILE_CLICKED = "com.fenvetix.mybabytoday.MINI_PROFILE_CLICKED";


    TextView mName;

    TextView mAge;

    ImageView mPhoto;

    View mAddPhoto;

    BabyApp mBabyApp;

    BabyDatastore mBabyDatastore;

    public MiniProfile(Context context) {
        this(context, null);
    }

    public MiniProfile(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Skipped in the layout editor, so both fields stay null there; refresh checks edit mode
        // before using them.
        if (!isInEditMode()) {
            mBabyApp = (BabyApp)getContext().getApplicationContext();
            mBabyDatastore = BabyDatastore.getInstance(getContext());
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Attaches the mini_profile layout as children of this frame so the ids below resolve
        // inside it; refresh must follow this because it writes to those views.
        LayoutInflater.from(getContext()).inflate(R.layout.mini_profile, this, true);

        mName = (TextView)findViewById(R.id.mini_profile_name);
        mAge = (TextView)findViewById(R.id.mini_profile_age);
        mPhoto = (ImageView)findViewById(R.id.mini_profile_photo);
        mAddPhoto = findViewById(R.id.mini_profile_add_photo);

        refresh();

        mPhoto.setOnClickListener(this);
        mAddPhoto.setOnClickListener(this);
        mAge.setOnClickListener(this);
        mName.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The same broadcast goes out whichever of the four wired views was tapped.
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(PROFILE_CLICKED);
        getContext().sendBroadcast(broadcastIntent);
    }

    public void refresh() {
        if (isInEditMode()) {
            mName.setText("Nicolas");
            mAge.setText("4 weeks old");
        } else {
            Child child = mBabyDatastore.getChild();
            // With no child stored, name and age keep whatever text they already had.
            if (child != null) {
                mName.setText(child.getName());
                MonthAndDay mad = mBabyApp.getCurrentMonthAndDay(false);
                if (mad != null) {
                    // The header text is wrapped in parentheses, so text X is shown as (X); with
                    // no current month and day the age is cleared.
                    mAge.setText("(" + BabyResourceHelper.getMonthOrWeekHeaderText(getContext(),
                            mad.getMonth().getAgeInMonths(), mad.getDay().getDaysIn()) + ")");
                } else {
                    mAge.setText("");
                }
            }

            BabyPhoto babyPhoto = mBabyDatastore.getBabyProfilePhoto();
            // Only one of the photo and the add-photo prompt is visible: the thumbnail when a
            // profile photo exists, otherwise the prompt.
            if(babyPhoto != null){
                mPhoto.setVisibility(View.VISIBLE);
                mPhoto.setImageURI(Uri.parse(babyPhoto.getThumbUri()));
                mAddPhoto.setVisibility(View.GONE);
            } else {
                mPhoto.setVisibility(View.GONE);
                mAddPhoto.setVisibility(View.VISIBLE);
            }
        }
    }
}
