/*
 * Hosts an ArtifactDetailFragment for the artifact id passed in the intent, and forwards activity
 * results to a ShareHelper. The fragment is added only on first creation, and the helper is built
 * the first time a result arrives.
 */
package com.fenvetix.calendarapp.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.fenvetix.app.BaseDatastore;
import com.fenvetix.calendarapp.R;

public class ArtifactDetailActivity extends BaseActivity {

    public static final String EXTRA_ARTIFACT_ID = "artifactId";

    ArtifactDetailFragment detailFragment;

    private BaseDatastore mBaseDatastore;
    private ShareHelper mShareHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.artifact_detail_container);

        mBaseDatastore = BaseDatastore.getInstance(this);

        // After recreation the fragment manager restores the fragment, so it is not added again
        // and detailFragment stays null.
        if (savedInstanceState == null) {
            // A missing extra gives -1, which is passed on to the fragment unchanged.
            long artifactDbId = getIntent().getLongExtra(EXTRA_ARTIFACT_ID, -1);
            detailFragment = ArtifactDetailFragment.newInstance(artifactDbId);
            FragmentManager fragmentMgr = getSupportFragmentManager();
            FragmentTransaction ft = fragmentMgr.beginTransaction();
            ft.add(R.id.artifact_detail_frag_container, detailFragment);
            ft.commit();
        }
    }

    /**
     * Passes activity results on to the share helper.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The helper is created on the first result, once the data store has been set in onCreate.
        if(null == mShareHelper) {
            mShareHelper = new ShareHelper(mBaseDatastore, this);
        }

        mShareHelper.authorizeCallback(requestCode, resultCode, data);
    }
}
