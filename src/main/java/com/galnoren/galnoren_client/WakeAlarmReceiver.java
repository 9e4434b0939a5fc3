/*
 * Fires the wake alarm: on the com.galnoren.wake.ALARM action it reschedules the next alarm,
 * starts WakeAlarmService with the START action plus the sound and style, and if MainActivity is
 * live asks it to show the alert. Each step is guarded on its own, so a failed reschedule or
 * service start is logged and the later steps still run.
 */
package com.galnoren.galnoren_client;

import kotlin.jvm.internal.Intrinsics;

import app.alarm2.WakeAlarmUtils;

import util.MathUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public final class WakeAlarmReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Only the com.galnoren.wake.ALARM action with wake_alarm=true is handled; everything else
        // is ignored.
        if (Intrinsics.areEqual(intent != null ? intent.getAction() : null, "com.galnoren.wake.ALARM") && intent.getBooleanExtra("wake_alarm", false)) {
            // Missing extras default to sound on, minute -1 and style "bell".
            boolean sound = intent.getBooleanExtra("wake_sound", true);
            int minute = intent.getIntExtra("wake_minute", -1);
            String style = intent.getStringExtra("wake_style");
            if (style == null) {
                style = "bell";
            }
            // A firing marked wake_snooze skips rescheduling from prefs.
            if (!intent.getBooleanExtra("wake_snooze", false)) {
                try {
                    WakeAlarmUtils.rescheduleFromPrefs(context);
                } catch (Exception e2) {
                    Log.w("WakeAlarm", "reschedule after fire failed", e2);
                }
            }
            try {
                Intent serviceIntent = new Intent(context, WakeAlarmService.class);
                serviceIntent.setAction("com.galnoren.wake.START");
                serviceIntent.putExtra("sound", sound);
                serviceIntent.putExtra("style", style);
                // Service failures are logged, not rethrown, so the activity alert below is still
                // tried.
                MathUtils.startServiceCompat(context, serviceIntent);
            } catch (Exception e3) {
                Log.w("WakeAlarm", "alarm service start failed", e3);
            }
            MainActivity mainActivity = MainActivity.instance;
            if (mainActivity != null) {
                // The alert is debounced inside showWakeAlert, so a call that races the activity's
                // own intent handling shows once.
                mainActivity.showWakeAlert(minute, style, sound);
            }
        }
    }
}
