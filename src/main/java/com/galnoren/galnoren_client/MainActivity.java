/*
 * Hosts the alarm screen: it registers three platform channels, shows itself over the lock screen,
 * and turns wake-alarm intents into a "wake" event map sent out on the wake-alarm channel. Intents
 * from onCreate and onNewIntent both go to handleIntent, which acts only while
 * WakeAlarmService.running is set. showWakeAlert then debounces, keeps the screen on, asks for the
 * keyguard to be dismissed and sends the event. The static instance field lets WakeAlarmReceiver
 * call showWakeAlert on the live activity. onDestroy clears that field, cancels haptic vibration
 * and releases any media player.
 */
package com.galnoren.galnoren_client;

import haptics.BreathHaptics;

import compat.WaveformFactory;

import kotlin.jvm.internal.Intrinsics;

import alarm.WindowFlags;

import alarm.StopRunnable;

import app.alarm.NativeAlarmHandler;

import app.alarm2.WakeAlarmUtils;

import platform.BaseActivity;

import channel.EventSink;

import android.app.KeyguardManager;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.WindowManager;

import java.util.Collection;
import java.util.HashMap;

public final class MainActivity extends BaseActivity {

    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this activity;
     * WakeAlarmReceiver reads it and skips the alert when it is null.
     */
    public static volatile MainActivity instance;

    public BreathHaptics haptics;

    public final String installerChannelName = "galnoren/installer";

    /**
     * Bound to the main looper, so stopRunnable runs on the UI thread; stopSound removes it before
     * releasing the player.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    public final StopRunnable stopRunnable = new StopRunnable(this, 0);

    public MediaPlayer mediaPlayer;

    public EventSink eventSink;

    /**
     * Elapsed-realtime milliseconds of the last accepted showWakeAlert; it starts at 0, so the
     * first call passes unless the device booted under 3 s ago.
     */
    public long lastWakeAt;

    /**
     * Replaced on every accepted alert, before the send is tried, so it holds the latest event
     * even when there is no sink or the send throws.
     */
    public HashMap lastWakeEvent;

    public final void dismissAlarm(String message) {
        Intent intent = new Intent("android.intent.action.DISMISS_ALARM");
        intent.putExtra("android.intent.extra.alarm.MESSAGE", message);
        // On API 26+ the search mode tells the clock app to match the alarm by the label given in
        // MESSAGE.
        if (Build.VERSION.SDK_INT >= 26) {
            intent.putExtra("android.intent.extra.alarm.SEARCH_MODE", "android.label");
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // A broadcast is sent when any receiver matches; otherwise the intent is started as an
            // activity if one resolves; with neither, nothing happens. All failures are swallowed.
            Collection receivers = getPackageManager().queryBroadcastReceivers(intent, 0);
            Intrinsics.checkNotNullExpressionValue(receivers, "queryBroadcastReceivers(...)");
            if (!receivers.isEmpty()) {
                sendBroadcast(intent);
            } else if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            }
        } catch (Exception unused) {
        }
    }

    public final void handleIntent(Intent intent) {
        if (intent == null || !intent.getBooleanExtra("wake_alarm", false)) {
            return;
        }
        boolean sound = intent.getBooleanExtra("wake_sound", true);
        int minute = intent.getIntExtra("wake_minute", -1);
        String style = intent.getStringExtra("wake_style");
        if (style == null) {
            style = "bell";
        }
        // The extra is removed on both paths, so a later handleIntent on the same Intent object
        // returns at the first check instead of firing twice.
        if (!WakeAlarmService.running) {
            intent.removeExtra("wake_alarm");
        } else {
            // Rescheduling happens before the alert, so the next alarm is set even if the alert is
            // debounced.
            WakeAlarmUtils.rescheduleFromPrefs(this);
            showWakeAlert(minute, style, sound);
            intent.removeExtra("wake_alarm");
        }
    }

    public final void showWakeAlert(int minute, String style, boolean sound) {
        long now = SystemClock.elapsedRealtime();
        // Ignore repeated wake requests within 3 seconds
        if (now - this.lastWakeAt < 3000) {
            return;
        }
        this.lastWakeAt = now;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        try {
            // The keyguard is dismissed only when it is actually locked, and only on API 26+;
            // failures are ignored so the event is still sent.
            if (Build.VERSION.SDK_INT >= 26) {
                KeyguardManager keyguardManager = getSystemService(KeyguardManager.class);
                if (keyguardManager != null && keyguardManager.isKeyguardLocked()) {
                    WaveformFactory.requestKeyguardDismiss(keyguardManager, this);
                }
            }
        } catch (Exception unused) {
        }
        HashMap map = new HashMap();
        map.put("wake", Boolean.TRUE);
        map.put("sound", Boolean.valueOf(sound));
        map.put("minute", Integer.valueOf(minute));
        map.put("style", style);
        this.lastWakeEvent = map;
        try {
            EventSink eventSink = this.eventSink;
            if (eventSink != null) {
                eventSink.send("wake", map, null);
            }
        } catch (Exception unused2) {
        }
    }

    public final void stopSound() {
        // The pending stop is removed first so it can't run after the player is gone.
        this.handler.removeCallbacks(this.stopRunnable);
        try {
            MediaPlayer mediaPlayer = this.mediaPlayer;
            if (mediaPlayer != null) {
                // stop and release sit in separate try blocks, so a stop that throws still lets
                // release run.
                mediaPlayer.stop();
            }
        } catch (Exception unused) {
        }
        try {
            MediaPlayer mediaPlayer2 = this.mediaPlayer;
            if (mediaPlayer2 != null) {
                mediaPlayer2.release();
            }
        } catch (Exception unused2) {
        }
        // Nulling the field makes a second call a no-op.
        this.mediaPlayer = null;
    }

    /**
     * Called from BaseActivity.onCreate: creates the haptics that the handlers read and registers
     * the three channels; the wake-alarm channel is also the sink that "wake" goes out on.
     */
    @Override
    public final void configureFlutterEngine() {
        this.haptics = new BreathHaptics(this);
        channel("galnoren/breath_haptics").setMethodCallHandler(new NativeAlarmHandler(this, 0));
        // The sink must be set before any wake event is sent; showWakeAlert skips the send while
        // it is null.
        this.eventSink = channel("galnoren/wake_alarm");
        this.eventSink.setMethodCallHandler(new NativeAlarmHandler(this, 1));
        channel(this.installerChannelName).setMethodCallHandler(new NativeAlarmHandler(this, 2));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 27) {
            WindowFlags.showOverLockscreen(this);
            WindowFlags.turnScreenOn(this);
        } else {
            // The pre-27 way to show over the lock screen.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
        // instance is set before the launch intent is handled, so WakeAlarmReceiver can reach this
        // activity from now on.
        instance = this;
        // Handles a cold start from an intent that carries wake_alarm.
        handleIntent(getIntent());
    }

    @Override
    public final void onDestroy() {
        // The check keeps a newer activity that has already set instance from being cleared by an
        // older one's destroy.
        if (instance == this) {
            instance = null;
        }
        BreathHaptics breathHaptics = this.haptics;
        if (breathHaptics != null) {
            try {
                Vibrator vibrator = breathHaptics.vibrator;
                if (vibrator != null) {
                    vibrator.cancel();
                }
            } catch (Exception unused) {
            }
        }
        stopSound();
        super.onDestroy();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        Intrinsics.checkNotNullParameter(intent, "intent");
        super.onNewIntent(intent);
        // setIntent makes getIntent return this newest intent rather than the launch one.
        setIntent(intent);
        handleIntent(intent);
    }
}
