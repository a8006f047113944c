package com.fenvetix.mybabytoday.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host shim: stands in for the part of the device that a TabActivity's tabs run on, which
 * Robolectric (this app's host here) lacks. Its default shadows of TabActivity, TabHost and TabSpec
 * replace the real tab code, so the first three below have no methods and let the platform's own
 * code run. The platform's LocalActivityManager launches each tab's activity through
 * ActivityThread, which Robolectric can't; the last shadow builds it with Robolectric instead, as
 * a child of the tab screen, and pauses, resumes and destroys it as the real single-mode manager
 * does. Register all four with {@code @Config(shadows = ...)}.
 */
public final class TabActivityHost {

    /**
     * A holder for the shadows; never instantiated.
     */
    private TabActivityHost() {
    }

    @Implements(TabActivity.class)
    public static class TabActivityShadow extends ShadowActivity {
    }

    @Implements(TabHost.class)
    public static class TabHostShadow extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class TabSpecShadow {
    }

    @Implements(LocalActivityManager.class)
    public static class LocalActivityManagerShadow {

        @RealObject
        private LocalActivityManager manager;

        /**
         * Tab controllers by tab id, in start order, which is also the order dispatchDestroy stops
         * them.
         */
        private final Map<String, ActivityController<? extends Activity>> started = new LinkedHashMap<>();

        /**
         * Null before the first tab starts and after dispatchDestroy.
         */
        private String currentId;

        /**
         * Whether the current tab is resumed, so pause and resume are never dispatched twice in a
         * row.
         */
        private boolean resumed;

        @Implementation
        protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
            // Asking again for the current id returns its window with no lifecycle change.
            if (!id.equals(currentId)) {
                // The outgoing tab is paused before the switch, as in the real single mode.
                dispatchPause(false);
                ActivityController<? extends Activity> tab = started.get(id);
                // A tab's activity is built once and reused on later switches; the intent of later
                // calls is not used.
                if (tab == null) {
                    Activity parent = ReflectionHelpers.getField(manager, "mParent");
                    tab = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                            .asSubclass(Activity.class), intent);
                    // What Activity.attach does for a child: its window goes into the parent's.
                    ReflectionHelpers.setField(Activity.class, tab.get(), "mParent", parent);
                    shadowOf(tab.get()).setParent(parent);
                    // Nests the child's window in the parent's window.
                    tab.get().getWindow().setContainer(parent.getWindow());
                    // Resume is left to dispatchResume, so the resumed flag stays in step.
                    started.put(id, tab.create().start().postCreate(null));
                }
                currentId = id;
                dispatchResume();
            }
            // currentId is set by this point, so there is always an activity.
            return getCurrentActivity().getWindow();
        }

        @Implementation
        protected void dispatchResume() {
            if (currentId != null && !resumed) {
                started.get(currentId).resume();
                resumed = true;
            }
        }

        @Implementation
        protected void dispatchPause(boolean finishing) {
            if (currentId != null && resumed) {
                started.get(currentId).pause();
                resumed = false;
            }
        }

        @Implementation
        protected void dispatchDestroy(boolean finishing) {
            // A resumed tab is paused before it is stopped and destroyed.
            dispatchPause(finishing);
            for (ActivityController<? extends Activity> tab : started.values()) {
                tab.stop().destroy();
            }
            // After this, starting any id builds a new activity.
            started.clear();
            currentId = null;
        }

        @Implementation
        protected Activity getCurrentActivity() {
            return currentId == null ? null : started.get(currentId).get();
        }

        @Implementation
        protected String getCurrentId() {
            return currentId;
        }

        @Implementation
        protected Activity getActivity(String id) {
            // Null for an id that was never started.
            return started.containsKey(id) ? started.get(id).get() : null;
        }
    }
}
