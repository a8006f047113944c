/*
 * Models one PhotoTable row. Its insert, update, delete and query URI getters all return
 * CONTENT_URI, which the provider's matcher recognises. The static insert builds a row from a
 * Member and a BabyPhoto and stores it through the overridden instance insert, which uses
 * ContentUtils with that URI. compareTo orders rows by timestamp.
 */
package com.fenvetix.calendarapp.app.dbflow;

import android.net.Uri;

import com.fenvetix.app.model.Member;
import com.fenvetix.calendarapp.app.model.BabyPhoto;
import com.raizlabs.android.dbflow.structure.provider.BaseSyncableProviderModel;
import com.raizlabs.android.dbflow.structure.provider.ContentUtils;

public class PhotoTable extends BaseSyncableProviderModel<PhotoTable>
        implements Comparable<PhotoTable> {

    public static final String ENDPOINT = "PhotoTable";

    public static Uri CONTENT_URI = buildUri(ENDPOINT);

    /**
     * Autoincrement key. It stays 0 until the adapter's updateAutoIncrement stores the insert id,
     * and the adapter's exists() counts only positive ids as saved.
     */
    int photoId;

    long memberId;

    long babyId;

    int milestone;

    String description;

    String photoFilePath;

    String thumbFilePath;

    long timestamp;

    public PhotoTable() {

    }

    public PhotoTable(long memberId, long babyId, int milestone, String description,
            String photoFilePath, String thumbFilePath, long timestamp) {
        this.memberId = memberId;
        this.babyId = babyId;
        this.milestone = milestone;
        this.description = description;
        this.photoFilePath = photoFilePath;
        this.thumbFilePath = thumbFilePath;
        this.timestamp = timestamp;
    }

    @Override
    public int compareTo(PhotoTable another) {
        // Sorts ascending by timestamp. A row at 2000 compared with one at 1000 gives 1, the
        // reverse gives -1, and equal timestamps also give -1.
        return this.timestamp > another.timestamp ? 1:-1;
    }

    public int getPhotoId() {
        return photoId;
    }

    public long getMemberId() {
        return memberId;
    }

    public long getBabyId() {
        return babyId;
    }

    public int getMilestone() {
        return milestone;
    }

    public String getDescription() {
        return description;
    }

    public String getPhotoFilePath() {
        return photoFilePath;
    }

    public String getThumbFilePath() {
        return thumbFilePath;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Builds a Uri based on passed in paths.
     * @param paths The path segments to append
     * @return The appended Uri based on the base set in the {@link
     * com.fenvetix.calendarapp.app.dbflow.PhotoDatabase}
     */
    private static Uri buildUri(String... paths) {
        Uri.Builder builder = Uri.parse(PhotoDatabase.BASE_CONTENT_URI + PhotoDatabase.AUTHORITY)
                .buildUpon();
        for (String path : paths) {
            builder.appendPath(path);
        }
        return builder.build();
    }

    @Override
    public Uri getDeleteUri() {
        return CONTENT_URI;
    }

    @Override
    public Uri getInsertUri() {
        return CONTENT_URI;
    }

    @Override
    public Uri getUpdateUri() {
        return CONTENT_URI;
    }

    @Override
    public Uri getQueryUri() {
        return CONTENT_URI;
    }

    public static void insert(Member member, BabyPhoto babyPhoto) {
        // Returns without writing if either argument is null. Otherwise, for example, a BabyPhoto
        // milestone id of 3 is stored as 2, and 0 is clamped to 0 rather than -1.
        if (member != null && babyPhoto != null) {
            // The description always starts empty, and member.getBaby() must not be null or this
            // throws. BabyPhoto counts newborn as 1 (0 is before birth), the table as 0, as the
            // migration in SyncMemberAndBabyPhoto stores it.
            PhotoTable table = new PhotoTable(member.getUid(), member.getBaby().getUid(), Math.max(0, babyPhoto.getMilestoneId() - 1), "",
                    babyPhoto.getUri(), babyPhoto.getThumbUri(), System.currentTimeMillis());
            // This calls the instance insert below, so the row travels by the provider URI instead
            // of going straight to the database.
            table.insert();
        }
    }

    /**
     * Both setters change only the in-memory field. The row is unchanged until the model is
     * written again.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    public void setMilestone(int milestone) {
        this.milestone = milestone;
    }

    @Override
    public void insert() {
        // Sends this model to getInsertUri() through DBFlow's ContentUtils, so the provider
        // registered for that URI performs the write and the notification.
        ContentUtils.insert(getInsertUri(), this);
    }
}
