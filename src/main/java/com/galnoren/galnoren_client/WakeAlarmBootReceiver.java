/*
 * Reschedules the wake alarm from saved preferences on any broadcast it receives; the intent and
 * its action are not checked.
 */
package com.galnoren.galnoren_client;

import kotlin.jvm.internal.Intrinsics;

import app.alarm2.WakeAlarmUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class WakeAlarmBootReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        WakeAlarmUtils.rescheduleFromPrefs(context);
    }
}
