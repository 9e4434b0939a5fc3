/*
 * A scripted run that prints its results instead of asserting them. It launches MainActivity, then
 * runs each step, either a channel call or an alarm delivery. After each step it prints what
 * reached Dart, the alarms held, the notifications posted and the last activity and service
 * started. All steps share one main looper whose clock the code moves forward, so delayed tasks
 * run in time order. A service started by a fired alarm is kept across steps until it is stopped,
 * then destroyed.
 */
package com.galnoren.galnoren_client;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import channel.EventSink;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.MethodCall;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The start, as the host does it: launches MainActivity through the launcher intent, then runs
 * -Dsteps (separated by ';'): "CHANNEL METHOD [JSON]" calls the channel as Dart would, "fire"
 * delivers the earliest alarm and runs the service that it starts. Not a test: run it with
 * mvn -B test -Dtest=AppStart -Dsteps='...'.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private ServiceController<WakeAlarmService> service;
    private Intent startedService;

    @Test
    public void start() throws Exception {
        // A device has been up a while; Robolectric's clock starts near zero.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        // The device plays any sound it is given, for an hour.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        System.out.println("== start");
        report();
        // The default script schedules minute 450 on days 1 and 3, with sound and the stream
        // style, then fires the earliest alarm.
        String steps = System.getProperty("steps", "galnoren/wake_alarm schedule {\"minute\":450,\"days\":[1,3],\"sound\":true,\"style\":\"stream\"}; fire");
        // Steps are split on ';', so a step's JSON argument cannot contain one.
        for (String step : steps.split(";")) {
            step = step.trim();
            System.out.println("== " + step);
            if (step.equals("fire")) {
                fire();
            } else if (!step.isEmpty()) {
                // The limit of 3 keeps the JSON in one part even when it contains spaces; a step
                // of two words calls the method with null arguments.
                String[] parts = step.split("\\s+", 3);
                Object args = parts.length > 2 ? plain(new JSONTokener(parts[2]).nextValue()) : null;
                // invoke returns the reply directly, and the reply is printed rather than checked.
                System.out.println("reply: " + controller.get().channel(parts[0]).invoke(parts[1], args));
            }
            // Runs the tasks the step posted without moving the clock.
            shadowOf(Looper.getMainLooper()).idle();
            // The system ends a service that is stopped or stops itself.
            if (service != null && (shadowOf(app).getNextStoppedService() != null || shadowOf(service.get()).isStoppedBySelf())) {
                service.destroy();
                service = null;
            }
            report();
        }
    }

    /**
     * Delivers only the alarm with the earliest trigger time, then hands any service start it
     * caused to a ServiceController.
     */
    private void fire() {
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        List<ShadowAlarmManager.ScheduledAlarm> held = alarms.getScheduledAlarms();
        // With no alarm held there is nothing to deliver, and the step ends with its report.
        if (held.isEmpty()) {
            System.out.println("no alarm to fire");
            return;
        }
        // The clock moves forward 5 s before delivery, so any task due within that span runs
        // first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Picks the lowest triggerAtTime; firing sends the alarm's PendingIntent to whatever
        // target it names.
        alarms.fireAlarm(held.stream().min(Comparator.comparingLong(a -> a.triggerAtTime)).get());
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedService removes the intent from the shadow's queue, so each start is
        // handled only once.
        startedService = shadowOf(app).getNextStartedService();
        if (startedService != null) {
            // A service kept from an earlier fire is reused, and only its start command runs
            // again, as the system does for a running service.
            if (service == null) {
                service = Robolectric.buildService(WakeAlarmService.class, startedService).create();
            }
            // Uses flags 0 and start id 1 every time.
            service.withIntent(startedService).startCommand(0, 1);
            // peek leaves the intent in the queue for report. An intent that targets MainActivity
            // is delivered to the existing controller as a new intent instead of building a second
            // activity.
            Intent activity = shadowOf(app).peekNextStartedActivity();
            if (activity != null && activity.getComponent() != null && activity.getComponent().getClassName().equals(MainActivity.class.getName())) {
                controller.newIntent(activity);
            }
        }
    }

    private void report() {
        // Every registered channel's sink is drained, so each event is printed only once.
        for (EventSink sink : controller.get().channels.values()) {
            for (MethodCall call : sink.received) {
                System.out.println("sent to Dart on " + sink.name + ": " + call.method + " " + call.arguments);
            }
            sink.received.clear();
        }
        // Times are formatted in the JVM's default time zone and locale.
        SimpleDateFormat format = new SimpleDateFormat("EEE yyyy-MM-dd HH:mm");
        // The list is copied before sorting, so the shadow's own list keeps its order.
        List<ShadowAlarmManager.ScheduledAlarm> held = new ArrayList<>(shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms());
        held.sort(Comparator.comparingLong(a -> a.triggerAtTime));
        for (ShadowAlarmManager.ScheduledAlarm alarm : held) {
            System.out.println("alarm " + format.format(new Date(alarm.triggerAtTime)) + " code " + shadowOf(alarm.operation).getRequestCode());
        }
        for (StatusBarNotification posted : app.getSystemService(NotificationManager.class).getActiveNotifications()) {
            List<CharSequence> actions = new ArrayList<>();
            Notification.Action[] all = posted.getNotification().actions;
            // actions is null when a notification has no actions.
            for (int i = 0; all != null && i < all.length; i++) {
                actions.add(all[i].title);
            }
            System.out.println("notification " + posted.getId() + " " + posted.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE) + " " + actions);
        }
        // peek, so printing does not consume the intent.
        System.out.println("last started activity: " + shadowOf(app).peekNextStartedActivity());
        System.out.println("last started service: " + startedService);
    }

    /** JSON as Dart's codec hands it over: maps, lists, Integer or Double. */
    private static Object plain(Object json) throws Exception {
        // Recursive: objects become HashMaps and arrays become ArrayLists, element by element.
        // JSONObject.NULL becomes null, and strings, numbers and booleans pass through as
        // JSONTokener produced them.
        if (json instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, plain(((JSONObject) json).get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                list.add(plain(((JSONArray) json).get(i)));
            }
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }
}
