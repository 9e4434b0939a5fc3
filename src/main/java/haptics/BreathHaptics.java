/*
 * Resolves the default vibrator once, at construction: through VibratorManager from API 31,
 * through the older system service below that. vibrator is null when no manager is returned.
 * toAmplitude maps a 0..1 intensity to a waveform amplitude.
 */
package haptics;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;

/**
 * Holds the device vibrator that the breath haptics play on.
 */
public final class BreathHaptics {

    public final Vibrator vibrator;

    public BreathHaptics(Context context) {
        if (Build.VERSION.SDK_INT >= 31) {
            VibratorManager vibratorManager = context.getSystemService(VibratorManager.class);
            this.vibrator = vibratorManager != null ? vibratorManager.getDefaultVibrator() : null;
        } else {
            this.vibrator = (Vibrator) context.getSystemService("vibrator");
        }
    }

    /**
     * intensity 0..1 scaled to an amplitude of 1..255; without amplitude control the vibrator's
     * default amplitude.
     */
    public static int toAmplitude(double intensity, boolean hasAmplitudeControl) {
        if (!hasAmplitudeControl) {
            return VibrationEffect.DEFAULT_AMPLITUDE;
        }
        // For example, 0.5 gives round(127.5) = 128. An intensity of 0 or below is lifted to 1,
        // because 0 would mean off, and anything above 1 caps at 255.
        return (int) Math.max(1L, Math.min(255L, Math.round(intensity * 255.0d)));
    }
}
