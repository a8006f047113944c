/*
 * Shows one stored photo with its milestone label and an editable description, and writes both
 * back to the matching PhotoTable row each time the fragment pauses. Its four fields are filled
 * from the arguments built by newInstance, or from saved state after recreation, and are put back
 * into that state in onSaveInstanceState. Tapping the month row starts BabyPhotoMilestoneActivity
 * for a result, and onActivityResult changes mMilestone, which savePhoto stores on the next pause.
 * The options menu either shares the image file through a content Uri or deletes the row after a
 * confirmation dialog.
 */
package com.fenvetix.mybabytoday.app.tools.babyphotos;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvetix.calendarapp.app.BaseFragment;
import com.fenvetix.calendarapp.app.PhotoFileProvider;
import com.fenvetix.calendarapp.app.TrackingHelper;
import com.fenvetix.calendarapp.app.dbflow.PhotoTable;
import com.fenvetix.mybabytoday.R;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class BabyPhotoDetailFragment extends BaseFragment {

    /**
     * The same keys are used for the creation arguments and for the saved instance state, so
     * onCreate can read either bundle the same way.
     */
    private static final String PHOTO_KEY_EXTRA = "PHOTO_KEY_EXTRA";
    private static final String PHOTO_PATH_EXTRA = "PHOTO_PATH_EXTRA";
    private static final String PHOTO_DESC_EXTRA = "PHOTO_DESC_EXTRA";
    /**
     * Public because BabyPhotoMilestoneViewHolder puts its result under this key, and
     * onActivityResult reads it back.
     */
    public static final String PHOTO_MILESTONE_EXTRA = "PHOTO_MILESTONE_EXTRA";

    /**
     * Tells the milestone picker's result apart from the share intent, which is started with
     * request code 0 and never handled.
     */
    private static final int MILESTONE_REQUEST = 9;

    /**
     * 0 means newborn, 1 to 12 are months, which matches the values the milestone picker returns.
     */
    private int mMilestone;
    private String mPhotoDescription;
    private String mPhotoFilePath;
    /**
     * The photoId column value that savePhoto and deletePhoto use to look the row up again.
     */
    private int mPhotoKey;

    private EditText mDescriptionEdit;
    private TextView mMilestoneText;

    public static BabyPhotoDetailFragment newInstance(PhotoTable photoTable) {
        Bundle args = new Bundle();
        args.putInt(PHOTO_KEY_EXTRA, photoTable.getPhotoId());
        args.putString(PHOTO_PATH_EXTRA, photoTable.getPhotoFilePath());
        args.putString(PHOTO_DESC_EXTRA, photoTable.getDescription());
        args.putInt(PHOTO_MILESTONE_EXTRA, photoTable.getMilestone());

        BabyPhotoDetailFragment fragment = new BabyPhotoDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state wins over the arguments, so a milestone picked before the fragment was
        // recreated is not lost when the original arguments are read again.
        Bundle readFromBundle = (savedInstanceState != null) ? savedInstanceState : getArguments();

        if (readFromBundle != null) {
            mPhotoKey = readFromBundle.getInt(PHOTO_KEY_EXTRA);
            mPhotoFilePath = readFromBundle.getString(PHOTO_PATH_EXTRA);
            mPhotoDescription = readFromBundle.getString(PHOTO_DESC_EXTRA);
            mMilestone = readFromBundle.getInt(PHOTO_MILESTONE_EXTRA);
        }

        // Share and delete arrive through onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs on every pause, including when the picker or share screen opens. It reads
        // mDescriptionEdit, so the view must already exist.
        savePhoto();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The description saved here is the one that was loaded, not the edited text. Edits reach
        // the database only through savePhoto in onPause.
        outState.putInt(PHOTO_KEY_EXTRA, mPhotoKey);
        outState.putString(PHOTO_PATH_EXTRA, mPhotoFilePath);
        outState.putString(PHOTO_DESC_EXTRA, mPhotoDescription);
        outState.putInt(PHOTO_MILESTONE_EXTRA, mMilestone);
        super.onSaveInstanceState(outState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photo_detail_fragment, container, false);
        ImageView image = (ImageView) view.findViewById(R.id.baby_image);
        // Picasso decodes the file off the main thread; fit() together with centerCrop() scales
        // the bitmap to the ImageView's measured size.
        Picasso.with(getActivity())
                .load(new File(mPhotoFilePath))
                .centerCrop()
                .fit()
                .into(image);

        View monthLayout = view.findViewById(R.id.month_layout);
        // A clickable root consumes touches, so they do not reach whatever view lies behind this
        // fragment.
        view.setClickable(true);

        mMilestoneText = (TextView) view.findViewById(R.id.image_month);
        setMilestoneText(mMilestone);
        monthLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen value comes back in onActivityResult under MILESTONE_REQUEST.
                startActivityForResult(new Intent(getActivity(), BabyPhotoMilestoneActivity.class), MILESTONE_REQUEST);
            }

        });
        mDescriptionEdit = (EditText) view.findViewById(R.id.note_edit_text);
        // A null or empty description leaves the EditText with whatever the layout gives it.
        if (!TextUtils.isEmpty(mPhotoDescription)) {
            mDescriptionEdit.setText(mPhotoDescription);
        }
        return view;
    }

    /**
     * Picks a label by value: 0 is newborn, 1 uses the singular format, 12 and above use the plus
     * format fixed at 12, and anything else uses the plural format. For example, 5 shows the
     * plural text with 5, and 15 shows the plus text with 12.
     */
    private void setMilestoneText(int milestone) {
        if (milestone == 0) {
            mMilestoneText.setText(getString(R.string.milestone_newborn));
        } else if (milestone == 1) {
            mMilestoneText.setText(String.format(getString(R.string.month_milestone), milestone));
        } else if (milestone >= 12) {
            mMilestoneText.setText(String.format(getString(R.string.months_milestone_plus), 12));
        } else {
            mMilestoneText.setText(String.format(getString(R.string.months_milestone), milestone));
        }
    }

    private void savePhoto() {
        // The text comes from the view, not from mPhotoDescription, so the latest edits are what
        // get stored.
        String description = mDescriptionEdit.getText().toString();
        Condition keyCondition = Condition.column("photoId").is(mPhotoKey);

        // The row is queried again instead of being kept in memory. After deletePhoto removes it,
        // the onPause caused by finish() finds null here and does not write the row back.
        PhotoTable singleResult = new Select().all().from(PhotoTable.class).where(keyCondition).querySingle();
        if (singleResult != null) {
            // An empty field is stored as an empty string, which clears any earlier description.
            if (!TextUtils.isEmpty(description)) {
                singleResult.setDescription(description);
            } else {
                singleResult.setDescription("");
            }
            // This is either the loaded milestone or the one most recently returned by the picker.
            singleResult.setMilestone(mMilestone);
            singleResult.save();
        }
    }

    private void deletePhoto() {
        new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.delete_photo_question))
                .setPositiveButton(getString(R.string.delete_photo), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The row is read again so that its stored milestone can be sent to
                        // tracking before it is deleted.
                        Condition keyCondition = Condition.column("photoId").is(mPhotoKey);
                        PhotoTable selected = new Select().all().from(PhotoTable.class).where(keyCondition).querySingle();
                        // -1 means no row was found. trackDelete then leaves out the milestone
                        // variable.
                        int milestone = -1;
                        if (selected != null) {
                            milestone = selected.getMilestone();
                            selected.delete();
                        }
                        // Finishing the activity pauses this fragment, and savePhoto then finds no
                        // row to update.
                        getActivity().finish();
                        Toast.makeText(getActivity(), R.string.photo_deleted, Toast.LENGTH_SHORT).show();
                        trackDelete(milestone);
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .show();
    }

    private void trackDelete(int milestone) {
        Map<String, String> variables = new HashMap<String, String>();
        // The milestone value is sent under the key "week".
        if (milestone != -1) {
            variables.put("week", String.valueOf(milestone));
        }
        TrackingHelper.getInstance().trackEvent("My Baby Today | memoriesDelete", variables, this);
    }

    private void setUpSharing() {
        if (!TextUtils.isEmpty(mPhotoFilePath)) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            // Clears the share target's activity from this task if the task is reset from the
            // launcher.
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            shareIntent.setType("image/*");
            // The file is private: it is shared as a content Uri of PhotoFileProvider.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri uri = Uri.parse("content://" + PhotoFileProvider.getAuthority(getActivity()) + "/" + new File(mPhotoFilePath).getName());
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            // onActivityResult ignores request code 0, so nothing happens when sharing returns.
            startActivityForResult(shareIntent, 0);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Share and delete report the item as handled. Other items go to the superclass.
        if (id == R.id.action_share) {
            setUpSharing();
        } else if (id == R.id.action_delete) {
            deletePhoto();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker, such as one closed with Up, returns RESULT_CANCELED and changes
        // nothing.
        if (requestCode == MILESTONE_REQUEST && resultCode == Activity.RESULT_OK && data != null) {
            // -1 is the fallback when the extra is missing. The picker only sends 0 to 12, so
            // every real choice passes the check below.
            int milestone = data.getIntExtra(PHOTO_MILESTONE_EXTRA, -1);
            if (milestone > -1) {
                mMilestone = milestone;
                // Only the label and field change here. The value is written to the database at
                // the next onPause.
                setMilestoneText(mMilestone);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
