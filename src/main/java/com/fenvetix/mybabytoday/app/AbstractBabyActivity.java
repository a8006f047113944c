/*
 * Base for baby screens that adds typed access to the BabyApp application.
 */
package com.fenvetix.mybabytoday.app;

import com.fenvetix.calendarapp.app.BaseActivity;

public abstract class AbstractBabyActivity extends BaseActivity {

    protected BabyApp getBabyApp() {
        return (BabyApp) getApplication();
    }

}
