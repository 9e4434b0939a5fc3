/*
 * Base class for the host-side tests. Before each test it empties FileProvider's cache, moves the
 * clock forward, makes every media source play for an hour and launches MainActivity through the
 * launcher intent; after each test it resets the statics. Helpers send channel calls as Dart
 * would, idle the main looper and read back the scheduled alarms, the saved settings and the
 * events sent to Dart.
 */
package com.galnoren.galnoren_client;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import channel.Reply;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The host's part in the tests: MainActivity launched as the launcher does, and Dart's calls. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {
    /**
     * Channel names, compared against the keys MainActivity registers.
     */
    static final String BREATH = "galnoren/breath_haptics";
    static final String WAKE = "galnoren/wake_alarm";
    static final String INSTALLER = "galnoren/installer";

    final Application app = RuntimeEnvironment.getApplication();
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void launch() throws Exception {
        // FileProvider keeps each authority's roots in a static cache, and each test has new folders.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // A device has been up a while; Robolectric's clock starts near zero.
        idle(Duration.ofMinutes(1));
        // MediaInfo(3_600_000, 0) means every source lasts an hour and prepares with no delay, so
        // previews and ringing never end because the media ran out.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() runs create, start, post-create, resume and visible in that order, as a real
        // launch does.
        controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        activity = controller.get();
    }

    @After
    public void finish() {
        // These statics outlive the test's activity and service. If they were not reset, the next
        // test would start with a ringing service or a stale instance.
        WakeAlarmService.running = false;
        MainActivity.instance = null;
    }

    /** Dart's call; the answer must be implemented. */
    Object call(String channel, String method, Object arguments) {
        Reply reply = activity.channel(channel).invoke(method, arguments);
        assertFalse(method + " not implemented", reply.notImplemented);
        // Idling for zero time runs whatever the call posted to the main looper without moving the
        // clock.
        idle(Duration.ZERO);
        return reply.value;
    }

    void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    ShadowAlarmManager alarmManager() {
        return shadowOf(app.getSystemService(AlarmManager.class));
    }

    /** The alarms held, by request code. */
    Map<Integer, ShadowAlarmManager.ScheduledAlarm> alarms() {
        // The TreeMap sorts by request code. If two alarms share a code, only the one later in the
        // list is kept.
        Map<Integer, ShadowAlarmManager.ScheduledAlarm> byCode = new TreeMap<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarmManager().getScheduledAlarms()) {
            byCode.put(shadowOf(alarm.operation).getRequestCode(), alarm);
        }
        return byCode;
    }

    /**
     * Writes both keys, with the flutter. prefix, into the preferences file that Flutter's shared
     * preferences use. commit is synchronous, so the values are stored before the next step reads
     * them.
     */
    void saveSettings(String json, boolean systemClock) {
        app.getSharedPreferences("FlutterSharedPreferences", 0).edit()
                .putString("flutter.sleep_settings_v1", json)
                .putBoolean("flutter.wake_system_clock_v1", systemClock).commit();
    }

    /** The wake events sent to Dart since the last look. */
    List<Object> sentToDart() {
        List<Object> sent = new java.util.ArrayList<>();
        // The arguments are copied into a TreeMap so their keys print in sorted order and the text
        // can be compared as a string. The list is then cleared.
        activity.eventSink.received.forEach(call -> sent.add(call.method + " " + new TreeMap<>((Map<?, ?>) call.arguments)));
        activity.eventSink.received.clear();
        return sent;
    }
}
