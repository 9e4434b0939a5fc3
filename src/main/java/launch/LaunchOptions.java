/*
 * One static call opts a PendingIntent-launched activity start into background launching and
 * returns the same ActivityOptions for chaining.
 */
package launch;

import android.app.ActivityOptions;

public final class LaunchOptions {

    /**
     * API 34+: lets the PendingIntent start the activity from the background.
     */
    public static ActivityOptions wrap(ActivityOptions options) {
        return options.setPendingIntentBackgroundActivityStartMode(ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED);
    }
}
