/*
 * Robolectric tests of the wake alarm, driven the way Dart drives it. call(WAKE, ...) invokes
 * schedule, cancel, reschedule, snooze and stop, and the results are read back from the shadow
 * AlarmManager, started services and activities, and notification shadows. Weekly alarms use
 * request code 9310 + day * 10 + week, with day 1 (Monday) to 7 (Sunday) and week 0 to 3, so each
 * chosen day holds four alarms. The snooze alarm uses 9399. Each fired alarm carries its settings
 * as intent extras, which are read from the saved PendingIntent without firing it.
 */
package com.galnoren.galnoren_client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.PowerManager;
import android.os.Vibrator;

import app.alarm2.WakeAlarmUtils;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;

public class WakeAlarmTest extends AppHost {
    /**
     * Minute 400 is 06:40 (6 * 60 + 40), and the empty wakeDays list is taken as every day, so
     * tests saving this expect 7 * 4 = 28 alarms.
     */
    private static final String EVERY_DAY_AT_0640 = "{\"wakeEnabled\":true,\"wakeMinutes\":400,\"wakeDays\":[],\"wakeSound\":false,\"wakeSoundStyle\":\"stream\"}";

    /**
     * Expected request codes, four weeks per day: codes(1, 3) is 9320 to 9323 plus 9340 to 9343.
     */
    private static Set<Integer> codes(int... days) {
        return IntStream.of(days).flatMap(day -> IntStream.range(0, 4).map(week -> 9310 + day * 10 + week)).boxed().collect(Collectors.toSet());
    }

    private static Intent fired(ShadowAlarmManager.ScheduledAlarm alarm) {
        return shadowOf(alarm.operation).getSavedIntent();
    }

    private NotificationManager notifications() {
        return app.getSystemService(NotificationManager.class);
    }

    @Test
    public void scheduleSetsFourWeeklyAlarmClocksPerDay() {
        // Minute 450 is 07:30, and days 1 and 3 are Monday and Wednesday, as the checks on each
        // trigger confirm.
        assertNull(call(WAKE, "schedule", Map.of("minute", 450, "days", List.of(1, 3), "sound", true, "style", "stream")));
        Map<Integer, ShadowAlarmManager.ScheduledAlarm> alarms = alarms();
        assertEquals(codes(1, 3), alarms.keySet());
        for (int day : new int[] {1, 3}) {
            // Each alarm must be strictly later than the one before it and at most 8 days after
            // it. The first is measured from now, so a week plus a margin bounds every gap.
            long previous = System.currentTimeMillis();
            for (int week = 0; week < 4; week++) {
                ShadowAlarmManager.ScheduledAlarm alarm = alarms.get(9310 + day * 10 + week);
                Calendar at = Calendar.getInstance();
                at.setTimeInMillis(alarm.triggerAtTime);
                assertEquals(day == 1 ? Calendar.MONDAY : Calendar.WEDNESDAY, at.get(Calendar.DAY_OF_WEEK));
                assertEquals(List.of(7, 30, 0), List.of(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE), at.get(Calendar.SECOND)));
                assertTrue(alarm.triggerAtTime > previous && alarm.triggerAtTime - previous <= Duration.ofDays(8).toMillis());
                assertNotNull(alarm.getAlarmClockInfo());
                previous = alarm.triggerAtTime;
                Intent intent = fired(alarm);
                assertEquals("com.galnoren.wake.ALARM", intent.getAction());
                // Each default is the opposite of the expected value, so an assertion fails if its
                // extra is missing. A weekly alarm must carry wake_snooze as false.
                assertEquals(List.of(true, 450, "stream", false), List.of(intent.getBooleanExtra("wake_sound", false), intent.getIntExtra("wake_minute", 0), intent.getStringExtra("wake_style"), intent.getBooleanExtra("wake_snooze", true)));
            }
        }
        assertNull(call(WAKE, "cancel", null));
        assertTrue(alarms().isEmpty());
    }

    @Test
    public void scheduleDropsBadDaysFallsBackToEveryDayAndClearsRemovedDays() {
        // Days 0, 8 and -1 fall outside 1 to 7 and are dropped. With none left, the schedule falls
        // back to every day.
        call(WAKE, "schedule", Map.of("minute", 450, "days", List.of(0, 8, -1)));
        assertEquals(codes(1, 2, 3, 4, 5, 6, 7), alarms().keySet());
        // No sound argument was given, and the default true here means the extra must be present
        // and false.
        assertEquals(false, fired(alarms().get(9320)).getBooleanExtra("wake_sound", true));
        // Day 9 is dropped, leaving Tuesday only. The six other days' alarms from the previous
        // call must be cancelled, not left behind.
        call(WAKE, "schedule", Map.of("minute", 450, "days", List.of(2, 9)));
        assertEquals(codes(2), alarms().keySet());
        call(WAKE, "schedule", Map.of("minute", 450));
        assertEquals(28, alarms().size());
    }

    /**
     * Epoch millis of hour:minute today in the default zone, moved by plusDays. Adding calendar
     * days keeps that wall-clock time across a daylight-saving change.
     */
    private static long todayAt(int hour, int minute, int plusDays) {
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, hour);
        at.set(Calendar.MINUTE, minute);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        at.add(Calendar.DAY_OF_MONTH, plusDays);
        return at.getTimeInMillis();
    }

    @Test
    public void weekZeroIsTodayWhileTheTimeIsAheadElseNextWeek() {
        // Maps Calendar's Sunday = 1 to Saturday = 7 onto Monday = 1 to Sunday = 7: Monday (2)
        // gives (2 + 5) % 7 + 1 = 1, and Sunday (1) gives (1 + 5) % 7 + 1 = 7.
        int today = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
        // Midnight today has already passed, so week 0 lands on the same weekday a week later.
        WakeAlarmUtils.scheduleWeekly(app, 0, Set.of(today), true, "bell");
        assertEquals(todayAt(0, 0, 7), alarms().get(9310 + today * 10).triggerAtTime);
        // Minute 1439 is 23:59. Week 0 is today only while that time is still ahead of now, which
        // the test checks at run time.
        WakeAlarmUtils.scheduleWeekly(app, 1439, Set.of(today), true, "bell");
        boolean ahead = todayAt(23, 59, 0) > System.currentTimeMillis();
        assertEquals(todayAt(23, 59, ahead ? 0 : 7), alarms().get(9310 + today * 10).triggerAtTime);
    }

    @Test
    public void rescheduleAndBootRearmFromSavedSettings() {
        saveSettings("{\"wakeEnabled\":true,\"wakeMinutes\":400,\"wakeDays\":[5],\"wakeSound\":false,\"wakeSoundStyle\":\"stream\"}", false);
        assertNull(call(WAKE, "reschedule", null));
        assertEquals(codes(5), alarms().keySet());
        Intent intent = fired(alarms().get(9360));
        assertEquals(List.of(false, 400, "stream"), List.of(intent.getBooleanExtra("wake_sound", true), intent.getIntExtra("wake_minute", 0), intent.getStringExtra("wake_style")));
        call(WAKE, "cancel", null);
        saveSettings(EVERY_DAY_AT_0640, false);
        // Booting must re-arm from the settings saved after the cancel, not from the earlier
        // schedule.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle(Duration.ZERO);
        assertEquals(28, alarms().size());
    }

    @Test
    public void rescheduleCancelsWhenDisabledOrOnTheSystemClockAndKeepsAlarmsWithoutSettings() {
        call(WAKE, "schedule", Map.of("minute", 450, "days", List.of(1)));
        // Nothing has been saved yet, so reschedule keeps the alarms just set.
        call(WAKE, "reschedule", null);
        assertEquals(codes(1), alarms().keySet());
        // Truncated JSON gives no usable settings, so the alarms stay.
        saveSettings("{\"wakeEnabled\":true,", false);
        call(WAKE, "reschedule", null);
        assertEquals(codes(1), alarms().keySet());
        // These settings are enabled for every day, yet with the second argument true reschedule
        // clears everything instead of setting 28.
        saveSettings(EVERY_DAY_AT_0640, true);
        call(WAKE, "reschedule", null);
        assertTrue(alarms().isEmpty());
        call(WAKE, "schedule", Map.of("minute", 450, "days", List.of(1)));
        // wakeEnabled false clears the alarms even though wakeDays still names day 1.
        saveSettings("{\"wakeEnabled\":false,\"wakeDays\":[1]}", false);
        call(WAKE, "reschedule", null);
        assertTrue(alarms().isEmpty());
    }

    @Test
    public void snoozeSetsOneAlarmAtLeastAMinuteAheadReplacingThePendingOne() {
        long before = System.currentTimeMillis();
        // A snooze of 0 minutes is raised to one minute.
        assertNull(call(WAKE, "snooze", Map.of("minutes", 0, "sound", false, "style", "stream")));
        assertEquals(Set.of(9399), alarms().keySet());
        ShadowAlarmManager.ScheduledAlarm snooze = alarms().get(9399);
        // The trigger must lie between one minute after the call began and one minute after it
        // returned, which allows for the call's own duration.
        assertTrue(snooze.triggerAtTime >= before + 60_000 && snooze.triggerAtTime <= System.currentTimeMillis() + 60_000);
        assertEquals(List.of(true, false, "stream"), List.of(fired(snooze).getBooleanExtra("wake_snooze", false), fired(snooze).getBooleanExtra("wake_sound", true), fired(snooze).getStringExtra("wake_style")));
        // With no sound argument, the sound extra defaults to true, as checked below.
        call(WAKE, "snooze", Map.of("minutes", 10));
        // Counting all scheduled alarms, not the map keyed by code, proves the first snooze was
        // replaced rather than kept alongside.
        assertEquals(1, alarmManager().getScheduledAlarms().size());
        assertTrue(alarms().get(9399).triggerAtTime >= before + 600_000);
        assertTrue(fired(alarms().get(9399)).getBooleanExtra("wake_sound", false));
    }

    @Test
    public void firedAlarmRearmsStartsTheServiceAndSendsWake() {
        saveSettings(EVERY_DAY_AT_0640, false);
        call(WAKE, "reschedule", null);
        ShadowAlarmManager.ScheduledAlarm first = alarmManager().peekNextScheduledAlarm();
        alarmManager().fireAlarm(first);
        idle(Duration.ZERO);
        // Firing re-arms, so the count is back to 28 rather than 27.
        assertEquals(28, alarms().size());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(WakeAlarmService.class.getName(), service.getComponent().getClassName());
        assertEquals("com.galnoren.wake.START", service.getAction());
        assertEquals(List.of(false, "stream"), List.of(service.getBooleanExtra("sound", true), service.getStringExtra("style")));
        assertEquals(List.of("wake {minute=400, sound=false, style=stream, wake=true}"), sentToDart());
    }

    @Test
    public void snoozeFireDoesNotRearmAndOtherActionsAreIgnored() {
        // The every-day settings saved after this snooze would give 28 alarms, so an empty list
        // after its firing shows a snooze firing does not reschedule.
        call(WAKE, "snooze", Map.of("minutes", 5, "style", "stream"));
        saveSettings(EVERY_DAY_AT_0640, false);
        alarmManager().fireAlarm(alarms().get(9399));
        idle(Duration.ZERO);
        assertTrue(alarms().isEmpty());
        assertEquals("stream", shadowOf(app).getNextStartedService().getStringExtra("style"));
        // An unknown action is ignored even with wake_alarm set, and an ALARM intent without
        // extras starts nothing.
        new WakeAlarmReceiver().onReceive(app, new Intent("com.galnoren.wake.OTHER").putExtra("wake_alarm", true));
        new WakeAlarmReceiver().onReceive(app, new Intent("com.galnoren.wake.ALARM"));
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(alarms().isEmpty());
        // Only the snooze firing reached Dart.
        assertEquals(1, sentToDart().size());
    }

    private ServiceController<WakeAlarmService> ring(boolean sound, String style) {
        // Starts the service as a fired alarm would, with start id 1.
        Intent start = new Intent(app, WakeAlarmService.class).setAction("com.galnoren.wake.START").putExtra("sound", sound).putExtra("style", style);
        return Robolectric.buildService(WakeAlarmService.class, start).create().startCommand(0, 1);
    }

    @Test
    public void ringingPostsNotificationsVibratesPlaysAndStopsAfterTenMinutes() {
        WakeAlarmService service = ring(true, "bell").get();
        // The foreground channel is low importance and silent. The alarm channel is high
        // importance, bypasses Do Not Disturb and plays a sound resource of the app.
        NotificationChannel quiet = notifications().getNotificationChannel("sleep_wake_service");
        assertEquals(NotificationManager.IMPORTANCE_LOW, quiet.getImportance());
        assertNull(quiet.getSound());
        NotificationChannel loud = notifications().getNotificationChannel("sleep_wake_alarm_v3");
        assertEquals(NotificationManager.IMPORTANCE_HIGH, loud.getImportance());
        assertTrue(loud.canBypassDnd());
        assertEquals("android.resource://com.galnoren.galnoren_client/2131558401", loud.getSound().toString());
        // The foreground notification (9398) is separate from the ringing one (9399), which holds
        // the full-screen intent and the actions.
        assertEquals(9398, shadowOf(service).getLastForegroundNotificationId());
        Notification alarm = shadowOf(notifications()).getNotification(9399);
        assertNotNull(alarm.fullScreenIntent);
        // Action 0 snoozes for five minutes and action 1 stops, the order that tap relies on.
        assertEquals(List.of("再睡 5 分钟", "停止"), List.of(alarm.actions[0].title.toString(), alarm.actions[1].title.toString()));
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals(List.of(true, true, "bell"), List.of(screen.getBooleanExtra("wake_alarm", false), screen.getBooleanExtra("wake_sound", false), screen.getStringExtra("wake_style")));
        Vibrator vibrator = (Vibrator) app.getSystemService("vibrator");
        // Repeat index 1 loops 700 ms on and 500 ms off, while the leading 0 ms delay plays only
        // once.
        assertArrayEquals(new long[] {0, 700, 500}, shadowOf(vibrator).getPattern());
        assertEquals(1, shadowOf(vibrator).getRepeat());
        assertTrue(service.mediaPlayer.isLooping());
        // Started at 0.35, the ramp's first step has run.
        assertEquals(0.40f, shadowOf(service.mediaPlayer).getLeftVolume(), 0.001f);
        idle(Duration.ofSeconds(5));
        assertEquals(0.65f, shadowOf(service.mediaPlayer).getLeftVolume(), 0.001f);
        // Ten minutes on, ringing ends unaided: player released, service stopped, notification
        // removed.
        idle(Duration.ofMinutes(10));
        assertNull(service.mediaPlayer);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(shadowOf(notifications()).getNotification(9399));
    }

    /** Taps a notification action of the ringing: its PendingIntent reaches the service. */
    private WakeAlarmService tap(int action) {
        WakeAlarmService service = ring(true, "stream").get();
        Notification alarm = shadowOf(notifications()).getNotification(9399);
        // Delivers the action's intent by hand with start id 2. Every action must end the ringing.
        service.onStartCommand(shadowOf(alarm.actions[action].actionIntent).getSavedIntent(), 0, 2);
        assertNull(service.mediaPlayer);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(shadowOf(notifications()).getNotification(9399));
        return service;
    }

    @Test
    public void notificationActionsStopOrSnoozeTheRinging() {
        tap(1);
        assertTrue(alarms().isEmpty());
        long before = System.currentTimeMillis();
        tap(0);
        ShadowAlarmManager.ScheduledAlarm snooze = alarms().get(9399);
        // The snooze lands five minutes out and keeps the ringing's sound and style.
        assertTrue(snooze.triggerAtTime >= before + 300_000 && snooze.triggerAtTime <= System.currentTimeMillis() + 300_000);
        assertEquals(List.of(true, "stream"), List.of(fired(snooze).getBooleanExtra("wake_sound", false), fired(snooze).getStringExtra("wake_style")));
    }

    @Test
    public void stopEndsTheServiceClearsTheNotificationAndScreenOn() {
        ring(false, "bell");
        // 128 is the window's keep-screen-on flag, set so that stop can be seen to clear it.
        activity.getWindow().addFlags(128);
        assertNull(call(WAKE, "stop", null));
        assertEquals(WakeAlarmService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertNull(shadowOf(notifications()).getNotification(9399));
        assertEquals(0, activity.getWindow().getAttributes().flags & 128);
    }
}
