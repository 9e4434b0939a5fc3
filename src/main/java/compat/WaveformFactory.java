/*
 * Static wrappers keep the API 26+ calls in one class: vibration effects, keyguard dismissal, and
 * creating, configuring or deleting notification channels by fixed id. Each method is a single
 * platform call on the object it is given, so configuring a channel takes several calls in turn on
 * one NotificationChannel. The platform fixes most channel settings once a channel is handed to
 * NotificationManager, so those calls must come before registration.
 */
package compat;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.VibrationEffect;

/**
 * API 26+ calls for vibration waveforms, the keyguard and the alarm's notification channels.
 */
public final class WaveformFactory {

    /**
     * createServiceChannel and setChannelName share this constant, so the service channel gets the
     * same label whichever way it is set.
     */
    private static final String SERVICE_CHANNEL_NAME = "闹钟服务";

    /** A one-shot waveform. */
    public static VibrationEffect createWaveform(long[] timings, int[] amplitudes) {
        // A repeat index of -1 means play once. The amplitudes array must be as long as timings,
        // and each entry must be 0..255 or DEFAULT_AMPLITUDE.
        return VibrationEffect.createWaveform(timings, amplitudes, -1);
    }

    /** A waveform that repeats from index 1. */
    public static VibrationEffect createWaveformEffect(long[] timings) {
        // Without amplitudes the timings alternate off and on, starting with off. Repeating from
        // timings[1] means the leading off delay plays only once.
        return VibrationEffect.createWaveform(timings, 1);
    }

    public static void requestKeyguardDismiss(KeyguardManager keyguardManager, Activity activity) {
        // With a null callback, the outcome of the dismiss request is not reported back.
        keyguardManager.requestDismissKeyguard(activity, null);
    }

    /** Drops the first version's alarm channel. */
    public static void deleteFirstAlarmChannel(NotificationManager notificationManager) {
        notificationManager.deleteNotificationChannel("sleep_wake_alarm");
    }

    /** Drops the second version's alarm channel. */
    public static void deleteSecondAlarmChannel(NotificationManager notificationManager) {
        notificationManager.deleteNotificationChannel("sleep_wake_alarm_v2");
    }

    /** The foreground service's channel, low importance. */
    public static NotificationChannel createServiceChannel() {
        // IMPORTANCE_LOW makes the notification show without making a sound.
        return new NotificationChannel("sleep_wake_service", SERVICE_CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
    }

    /** The ringing alarm's channel, high importance. */
    public static NotificationChannel createSoundChannel() {
        // IMPORTANCE_HIGH lets a notification on this channel make sound and peek onto the screen.
        return new NotificationChannel("sleep_wake_alarm_v3", "起床闹钟", NotificationManager.IMPORTANCE_HIGH);
    }

    public static void setChannelName(NotificationChannel channel) {
        channel.setName(SERVICE_CHANNEL_NAME);
    }

    public static void setChannelDescription(NotificationChannel channel) {
        channel.setDescription("到点响铃，叫你起床");
    }

    public static void enableLights(NotificationChannel channel) {
        channel.enableLights(true);
    }

    public static void enableVibration(NotificationChannel channel) {
        channel.enableVibration(true);
    }

    public static void setBypassDnd(NotificationChannel channel) {
        channel.setBypassDnd(true);
    }

    /** Shown in full on the lock screen. */
    public static void showOnLockscreen(NotificationChannel channel) {
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
    }
}
