/*
 * Edits one checklist item, either decoded from a JSON extra or created blank when no extra is
 * given, and fills the two text fields with any existing name and description. Save and cancel are
 * view click handlers. Save requires a non-empty activity name, copies both fields back into the
 * item, and either adds it with a fresh negative id or hands it to the datastore as a replacement.
 * It then closes the screen.
 */
package com.fenvetix.mybabytoday.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.fenvetix.app.OkDialog;
import com.fenvetix.calendarapp.app.BaseActivity;
import com.fenvetix.calendarapp.app.TrackingHelper;
import com.fenvetix.mybabytoday.R;
import com.fenvetix.mybabytoday.app.model.CheckListItem;
import com.google.gson.Gson;

import java.util.List;

public class EditCheckListItemActivity extends BaseActivity {

    public static final String EXTRA_ITEM_JSON = "extra_item_json";

    EditText mActivityname;
    EditText mDescription;
    CheckListItem mChecklistitem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_checklist_item);
        String jsonString = getIntent().getStringExtra(EXTRA_ITEM_JSON);
        // Without the extra a new item is created; the null check on its artifact id in
        // saveClicked decides between adding and replacing.
        if (jsonString != null) {
            Gson gson = new Gson();
            mChecklistitem = gson.fromJson(jsonString, CheckListItem.class);
        } else {
            mChecklistitem = new CheckListItem();
        }
        mActivityname = (EditText) findViewById(R.id.edit_checklist_activity);
        mDescription = (EditText) findViewById(R.id.edit_checklist_description);
        // Null fields are skipped, which leaves that input empty.
        if (mChecklistitem.getActivityName()!= null) {
            mActivityname.append(mChecklistitem.getActivityName());
        }
        if (mChecklistitem.getDescription() != null) {
            mDescription.append(mChecklistitem.getDescription());
        }
    }


    public void saveClicked(View view) {
        // Only a zero-length name is rejected, so whitespace-only text passes. Pressing OK in the
        // dialog returns focus to the name field.
        if (mActivityname.getText().toString().length() == 0) {
            String activityNameRequiredMsg = getResources().getString( R.string.create_checklist_item_activity_name_required);
            Dialog dialog = OkDialog.newErrorDialog(this, activityNameRequiredMsg, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mActivityname.requestFocus();
                }
            });

            dialog.show();
        } else {
            BabyDatastore babyDatastore = BabyDatastore.getInstance(this);
            mChecklistitem.setActivityName(mActivityname.getText().toString());
            mChecklistitem.setDescription(mDescription.getText().toString());
            if (mChecklistitem.getArtifactId() == null) {
                // New custom items get an id one below the lowest existing id (always negative)
                List<CheckListItem> checkListItems = babyDatastore.getCheckListItems();
                // Starting at 0 keeps the result negative. With ids 5, -1 and -3 the loop keeps -3
                // and the new item gets -4. With no items, or none below 0, it gets -1.
                Long lowestId = 0L;
                for (CheckListItem checkListItem : checkListItems) {
                    if (checkListItem.getArtifactId() < lowestId) {
                        lowestId = checkListItem.getArtifactId();
                    }
                }
                lowestId--;
                mChecklistitem.setArtifactId(lowestId);
                babyDatastore.addCheckListItem(mChecklistitem);
            } else {
                // Items that arrived with an id keep it and go to replaceCheckListItem instead of
                // being given a new one.
                babyDatastore.replaceCheckListItem(mChecklistitem);
            }
            this.finish();
            TrackingHelper.getInstance().trackOmnitureEvent(
                    "Custom Checklist Item Added", this);
        }
    }

    public void cancelClicked(View view) {
        // Closes without writing anything, so any edits in the fields are dropped.
        this.finish();
    }

}
