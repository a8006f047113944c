/*
 * Hosts a single ChecklistTabFragment in the checklist container. When the add control is used, it
 * asks whether to pick a checklist item from an existing list or to write a new one. Picking an
 * existing item opens BabyExistingChecklistFragment inside EasyFragmentActivity. Writing a new one
 * opens EditCheckListItemActivity. The same container id is given to the base class through
 * getFragmentContainerId.
 */
package com.fenvetix.mybabytoday.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.fenvetix.calendarapp.app.BaseFragmentHolderActivity;
import com.fenvetix.calendarapp.app.activity.EasyFragmentActivity;
import com.fenvetix.mybabytoday.R;

public class BabyChecklistActivity extends BaseFragmentHolderActivity {


    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        setContentView(R.layout.baby_check_list);

        Fragment frag = new ChecklistTabFragment();

        FragmentManager fm = getSupportFragmentManager();
        // After a config change with saved state the fragment manager restores the fragment.
        if (savedState == null) {
            fm.beginTransaction().add(R.id.baby_checklist_frag_container, frag).commit();
        }
    }

    @Override
    protected int getFragmentContainerId() {
        return R.id.baby_checklist_frag_container;
    }

    /**
     * The single View argument is the shape an android:onClick layout handler needs.
     */
    @SuppressWarnings("UnusedDeclaration")
    public void addClicked(View v) {
        Resources res = getResources();

        // The order of this array sets the indices that the click listener below receives.
        final CharSequence[] items = {res.getString(R.string.checklist_choose_from_existing), res.getString(R.string.checklist_create_my_own)};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.checklist_new_checklist_item);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                Intent intent;
                // Choice 0 is the existing-list entry and choice 1 is the create-my-own entry. Any
                // other index does nothing.
                switch (item) {
                    case 0:
                        intent = EasyFragmentActivity.getLaunchIntent(BabyChecklistActivity.this, BabyExistingChecklistFragment.class.getName(), 0, null);
                        startActivity(intent);
                        break;
                    case 1:
                        intent = new Intent(BabyChecklistActivity.this, EditCheckListItemActivity.class);
                        startActivity(intent);
                        break;
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
