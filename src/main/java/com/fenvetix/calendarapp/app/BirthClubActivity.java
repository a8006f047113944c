package com.fenvetix.calendarapp.app;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvetix.app.BaseDatastore;
import com.fenvetix.app.utils.ResUtils;
import com.fenvetix.calendarapp.R;

/**
 * The birth club tab: the latest post of the birth club for the baby's birth month, fetched by
 * BaseApplication.fetchBirthClubPost. The post and the club's group page open in
 * WebContentActivity. With Community Home picked in the settings, the tab shows instead the
 * community home page of the locale key (community_home_url_ in service_config) in the app's web view.
 */
public class BirthClubActivity extends BaseActivity {

    private static final String TRACKING_PAGE_NAME = "Birth Club";

    private View mProgress;
    private TextView mMessage;
    private View mPostContainer;
    private ImageView mAvatar;
    private TextView mScreenName;
    private TextView mPostTitle;
    private View mGroupButton;

    private AsyncTask<Void, Void, BirthClub.BirthClubPost> mFetchTask;
    private boolean mCommunityHome;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCommunityHome = BaseDatastore.getInstance(this).defaultToCommunityHome();
        if (mCommunityHome) {
            WebViewFragment community = new WebViewFragment();
            community.setUrl(getString(ResUtils.getInstance(this, getPackageName()).stringIdFromString(
                    "community_home_url_" + ((CalendarApp) getApplication()).getLocaleUtils().getRegGatedLocaleKey())));
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, community).commit();
            return;
        }
        setContentView(R.layout.birth_club);

        mProgress = findViewById(R.id.birth_club_progress);
        mMessage = (TextView) findViewById(R.id.birth_club_message);
        mPostContainer = findViewById(R.id.birth_club_post);
        mAvatar = (ImageView) findViewById(R.id.birth_club_avatar);
        mScreenName = (TextView) findViewById(R.id.birth_club_screen_name);
        mPostTitle = (TextView) findViewById(R.id.birth_club_post_title);
        mGroupButton = findViewById(R.id.birth_club_group_button);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mCommunityHome) {
            return;
        }
        BirthClub.BirthClubPost post = ((BaseApplication) getApplication()).getBirthClubPost();
        if (post != null && post.status == BirthClub.Status.SUCCESS) {
            showPost(post);
        } else {
            fetchPost();
        }
    }

    @Override
    protected void onDestroy() {
        if (mFetchTask != null) {
            mFetchTask.cancel(false);
        }
        super.onDestroy();
    }

    /**
     * The post is fetched again after a birth date change, since the club follows the birth month.
     */
    @Override
    protected void onRefDateChanged(org.joda.time.DateTime newRefDate) {
        if (!mCommunityHome) {
            fetchPost();
        }
    }

    private void fetchPost() {
        if (mFetchTask != null) {
            mFetchTask.cancel(false);
        }
        mProgress.setVisibility(View.VISIBLE);
        mMessage.setVisibility(View.GONE);
        mPostContainer.setVisibility(View.GONE);
        mGroupButton.setVisibility(View.GONE);

        final BaseApplication application = (BaseApplication) getApplication();
        mFetchTask = new AsyncTask<Void, Void, BirthClub.BirthClubPost>() {
            @Override
            protected BirthClub.BirthClubPost doInBackground(Void... params) {
                // Runs the application's fetch on this worker thread; it stores the result.
                application.fetchBirthClubPost(false);
                return application.getBirthClubPost();
            }

            @Override
            protected void onPostExecute(BirthClub.BirthClubPost post) {
                mFetchTask = null;
                showPost(post);
            }
        };
        mFetchTask.execute();
    }

    private void showPost(final BirthClub.BirthClubPost post) {
        mProgress.setVisibility(View.GONE);

        if (post == null || post.status != BirthClub.Status.SUCCESS) {
            mPostContainer.setVisibility(View.GONE);
            mGroupButton.setVisibility(View.GONE);
            mMessage.setText(post == null || post.status == BirthClub.Status.UNKNOWN
                    ? R.string.birth_club_no_post : R.string.birth_club_error);
            mMessage.setVisibility(View.VISIBLE);
            return;
        }

        mMessage.setVisibility(View.GONE);
        mPostContainer.setVisibility(View.VISIBLE);
        if (post.avatar != null) {
            mAvatar.setImageDrawable(post.avatar);
        }
        mScreenName.setText(post.screenName);
        mPostTitle.setText(post.title);
        mPostContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl(post.url);
            }
        });

        if (post.groupUrl != null && post.groupUrl.length() > 0) {
            mGroupButton.setVisibility(View.VISIBLE);
            mGroupButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUrl(post.groupUrl);
                }
            });
        } else {
            mGroupButton.setVisibility(View.GONE);
        }
    }

    private void openUrl(String url) {
        Intent i = new Intent(this, WebContentActivity.class);
        i.putExtra(WebContentActivity.EXTRA_URL, url);
        i.putExtra(WebContentActivity.EXTRA_TRACKING_PAGE_NAME, TRACKING_PAGE_NAME);
        startActivity(i);
    }
}
