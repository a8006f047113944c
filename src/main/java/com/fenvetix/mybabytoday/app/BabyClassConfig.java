/*
 * Sets each class slot inherited from ClassConfig to the datastore and activity classes this baby
 * app uses. The slots mix app-specific classes, such as BabyDatastore and BabySettingsActivity,
 * with shared ones, such as ArtifactDetailActivity and WebContentActivity.
 */
package com.fenvetix.mybabytoday.app;

import com.fenvetix.calendarapp.app.ArtifactDetailActivity;
import com.fenvetix.calendarapp.app.ClassConfig;
import com.fenvetix.calendarapp.app.ImageArtifactDetailActivity;
import com.fenvetix.calendarapp.app.MoreAppsActivity;
import com.fenvetix.calendarapp.app.WebContentActivity;

public class BabyClassConfig extends ClassConfig {
    public BabyClassConfig() {
        data_store_class = BabyDatastore.class;
        artifact_detail_activity_class = ArtifactDetailActivity.class;
        bc_player_activity_class = BabyNativePlayerActivity.class;
        image_artifact_detail_activity_class = ImageArtifactDetailActivity.class;
        web_content_activity_class = WebContentActivity.class;
        settings_activity_class = BabySettingsActivity.class;
        more_apps_activity_class = MoreAppsActivity.class;
        signup_activity_class = BabySignupLoginActivity.class;
    }
}
