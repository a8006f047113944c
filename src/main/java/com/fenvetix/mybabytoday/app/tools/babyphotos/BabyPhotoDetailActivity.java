package com.fenvetix.mybabytoday.app.tools.babyphotos;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.fenvetix.calendarapp.app.BaseActivity;
import com.fenvetix.calendarapp.app.dbflow.PhotoTable;
import com.fenvetix.mybabytoday.R;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.language.Select;

/**
 * Hosts BabyPhotoDetailFragment for one PhotoTable row; the share and delete items of its menu
 * are handled by the fragment.
 */
public class BabyPhotoDetailActivity extends BaseActivity {

    private static final String EXTRA_PHOTO_ID = "baby_photo_id";

    public static void launchBabyPhotoDetailActivity(Context context, int photoId) {
        Intent intent = new Intent(context, BabyPhotoDetailActivity.class);
        intent.putExtra(EXTRA_PHOTO_ID, photoId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.baby_photos_action_bar_title));
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // After recreation the fragment manager brings the fragment back itself.
        if (savedInstanceState == null) {
            int photoId = getIntent().getIntExtra(EXTRA_PHOTO_ID, -1);
            PhotoTable photo = new Select().all().from(PhotoTable.class)
                    .where(Condition.column("photoId").is(photoId)).querySingle();
            if (photo == null) {
                // The photo was deleted in the meantime.
                finish();
                return;
            }
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, BabyPhotoDetailFragment.newInstance(photo))
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.baby_photo_detail, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
