/*
 * Replaces Robolectric's tab shadows so that a tab activity's tabs start real child activities.
 * The four empty shadows let Android's own TabHost, TabSpec, TabActivity and ActivityGroup code
 * run unchanged. TabActivities takes over LocalActivityManager: it builds each tab's activity with
 * an ActivityController, keeps the activities by tab id, and passes the group's resume, pause,
 * stop and destroy calls on to them.
 */
package support;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Tabs that run their activities, as on a device. Robolectric's own shadows of TabActivity, ActivityGroup, TabHost
 * and TabSpec fake the tabs (a detached TabHost, indicators added to the host, no tab activity ever started): the
 * empty shadows below let Android's own code of these classes run. Android's LocalActivityManager starts a tab's
 * activity through ActivityThread, which Robolectric does not carry; its shadow starts the activity the way
 * Robolectric starts any (an ActivityController), as a child of the group, and hands its window to the TabHost.
 * Named in src/test/resources/robolectric.properties, so the start and every test use them. A tab host's shadow is
 * then a ShadowActivity: read it with shadowOf((Activity) screen).
 */
public final class RealTabs {

    private RealTabs() {
    }

    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    /**
     * It extends ShadowActivity so that shadowOf on a tab host still gives an activity shadow,
     * while replacing nothing.
     */
    @Implements(TabActivity.class)
    public static class RealTabActivity extends ShadowActivity {
    }

    @Implements(ActivityGroup.class)
    public static class RealActivityGroup extends ShadowActivity {
    }

    /** The group's tab activities by id; the current one is resumed while the group is, the others paused. */
    @Implements(LocalActivityManager.class)
    public static class TabActivities {
        /**
         * This is the manager being shadowed; its private mParent is the group activity that owns
         * the tabs.
         */
        @RealObject
        private LocalActivityManager real;
        /**
         * Controllers are kept by tab id in start order; each id is built once and reused on later
         * switches, so a tab's activity keeps its state.
         */
        private final Map<String, ActivityController<? extends Activity>> started = new LinkedHashMap<>();
        private String currentId;
        /**
         * This is the tab whose activity is resumed now, or null. It guards against sending resume
         * or pause twice.
         */
        private String resumedId;
        /**
         * True between dispatchResume and dispatchPause; it decides whether a newly current tab is
         * resumed at once.
         */
        private boolean groupResumed;

        @Implementation
        protected Window startActivity(String id, Intent intent) {
            ActivityController<? extends Activity> next = started.get(id);
            // Re-selecting the current tab skips the pause, so its activity is not cycled.
            if (currentId != null && !currentId.equals(id)) {
                pauseCurrent();
            }
            currentId = id;
            if (next == null) {
                try {
                    // The tab intent needs an explicit component naming an Activity class.
                    next = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
                } catch (ClassNotFoundException e) {
                    throw new IllegalArgumentException(e);
                }
                Activity parent = ReflectionHelpers.getField(real, "mParent");
                // Parent and embedded id are set before create, so the child's onCreate already
                // sees the group as its parent.
                ReflectionHelpers.setField(Activity.class, next.get(), "mParent", parent);
                ReflectionHelpers.setField(Activity.class, next.get(), "mEmbeddedID", id);
                // The controller is stored before create, so getActivity finds the tab while its
                // own onCreate runs.
                started.put(id, next);
                // Resume is left to resumeCurrent, so it follows the group's state.
                next.create().start().postCreate(null);
            }
            if (groupResumed) {
                resumeCurrent();
            }
            return next.get().getWindow();
        }

        private void resumeCurrent() {
            // A null current id is a no-op, which covers a group resumed before any tab has
            // started.
            if (currentId != null && !currentId.equals(resumedId)) {
                resumedId = currentId;
                started.get(currentId).resume();
            }
        }

        private void pauseCurrent() {
            if (currentId != null && currentId.equals(resumedId)) {
                resumedId = null;
                started.get(currentId).pause();
            }
        }

        @Implementation
        protected Activity getCurrentActivity() {
            // Null before any tab starts and after removeAllActivities.
            return currentId == null ? null : started.get(currentId).get();
        }

        @Implementation
        protected String getCurrentId() {
            return currentId;
        }

        @Implementation
        protected Activity getActivity(String id) {
            ActivityController<? extends Activity> controller = started.get(id);
            return controller == null ? null : controller.get();
        }

        @Implementation
        protected void dispatchResume() {
            groupResumed = true;
            resumeCurrent();
        }

        @Implementation
        protected void dispatchPause(boolean finishing) {
            // The finishing flag is ignored; the current tab pauses the same way either way.
            groupResumed = false;
            pauseCurrent();
        }

        @Implementation
        protected void dispatchStop() {
            // Every tab built so far is stopped, including paused background tabs.
            for (ActivityController<? extends Activity> controller : started.values()) {
                controller.stop();
            }
        }

        @Implementation
        protected void dispatchDestroy(boolean finishing) {
            removeAllActivities();
        }

        @Implementation
        protected void removeAllActivities() {
            // The current tab is paused while resumedId still matches it, and the map is cleared
            // before destroying. This way the manager reports no tabs while the children's
            // onDestroy runs.
            List<ActivityController<? extends Activity>> all = new ArrayList<>(started.values());
            pauseCurrent();
            started.clear();
            currentId = null;
            for (ActivityController<? extends Activity> controller : all) {
                controller.destroy();
            }
        }
    }
}
