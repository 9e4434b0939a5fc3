/*
 * Two unrelated static helpers: clamp01 pins a value into 0..1, and startServiceCompat starts a
 * service.
 */
package util;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

public final class MathUtils {

    public static double clamp01(double value) {
        // For example, -0.2 gives 0 and 1.7 gives 1. NaN passes through, because Math.min and
        // Math.max both return NaN for it.
        return Math.max(0.0d, Math.min(1.0d, value));
    }

    /**
     * Starts the service as a foreground service from API 26, a plain service below.
     */
    public static void startServiceCompat(Context context, Intent intent) {
        ContextCompat.startForegroundService(context, intent);
    }
}
