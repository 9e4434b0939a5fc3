/*
 * Two static wrappers over the three-argument startForeground, which takes a foreground service
 * type. Both post under the fixed id, so a later notify with 9398 replaces the service's
 * notification.
 */
package notifications;

import android.app.Notification;
import android.app.Service;

/**
 * Starts the service in the foreground under id 9398 with a foreground service type.
 */
public final class ForegroundCompat {

    /** API 34+. */
    public static void startForegroundTyped(Service service, Notification notification, int type) {
        service.startForeground(9398, notification, type);
    }

    /** API 29+. */
    public static void startForegroundWithFlags(Service service, Notification notification, int type) {
        service.startForeground(9398, notification, type);
    }
}
