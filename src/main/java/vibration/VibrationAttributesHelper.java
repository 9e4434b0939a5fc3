/*
 * Returns a new attributes object with nothing configured on each call; it can be used from API
 * 31.
 */
package vibration;

import android.os.VibrationAttributes;

public final class VibrationAttributesHelper {

    /**
     * API 31+: attributes with the default usage.
     */
    public static VibrationAttributes defaultAttributes() {
        return new VibrationAttributes.Builder().build();
    }
}
