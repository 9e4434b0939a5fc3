/*
 * Static wrappers mark an activity so that it appears over the keyguard and wakes the screen when
 * it comes forward.
 */
package alarm;

import android.app.Activity;

/**
 * API 27+ replacements for the window flags that show an activity over the lock screen.
 */
public final class WindowFlags {

    public static void showOverLockscreen(Activity activity) {
        activity.setShowWhenLocked(true);
    }

    public static void turnScreenOn(Activity activity) {
        activity.setTurnScreenOn(true);
    }
}
