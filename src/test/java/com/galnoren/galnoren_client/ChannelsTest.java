/*
 * Host-side tests of the three method channels, each starting from AppHost's launched
 * MainActivity. They cover breath vibration patterns and their guards, wake intents while ringing
 * or idle, pending wake results, sound preview timing, exact-alarm and full-screen status, system
 * clock alarm intents, notification settings, and APK installation through the FileProvider. The
 * expected values are exact timing arrays, intent actions and extras, and channel replies.
 */
package com.galnoren.galnoren_client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.os.Vibrator;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVibrator;

public class ChannelsTest extends AppHost {

    /**
     * Shadow of the vibrator that MainActivity's BreathHaptics resolved, so the patterns it plays
     * can be read back.
     */
    private ShadowVibrator vibrator() {
        return shadowOf(activity.haptics.vibrator);
    }

    /**
     * getNextStartedActivity consumes the intent, so each call returns the next activity start, or
     * null when there is none.
     */
    private Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void launchShowsOverLockScreenAndRegistersTheThreeChannels() {
        assertSame(activity, MainActivity.instance);
        // Both flags were set at launch through setShowWhenLocked and setTurnScreenOn.
        assertTrue(shadowOf(activity).getShowWhenLocked());
        assertTrue(shadowOf(activity).getTurnScreenOn());
        assertEquals(Set.of(BREATH, WAKE, INSTALLER), activity.channels.keySet());
        // The wake channel's sink is also the activity's eventSink, which sentToDart reads.
        assertSame(activity.channels.get(WAKE), activity.eventSink);
        assertNotNull(activity.haptics.vibrator);
        assertEquals(true, call(BREATH, "isSupported", null));
        assertEquals(false, call(WAKE, "isRinging", null));
        assertEquals(true, call(WAKE, "systemAlarmAvailable", null));
        // isSupported follows hasVibrator at the moment of the call, so changing the shadow
        // changes the answer.
        vibrator().setHasVibrator(false);
        assertEquals(false, call(BREATH, "isSupported", null));
    }

    @Test
    public void unknownMethodsAreNotImplemented() {
        for (String channel : List.of(BREATH, WAKE, INSTALLER)) {
            // The test uses invoke directly, because call() would fail on notImplemented.
            assertTrue(activity.channel(channel).invoke("shuffle", null).notImplemented);
        }
    }

    @Test
    public void playVibratesInhalePulsesAndHoldTaps() {
        // play replies null. The expected timings trace the inhale ramp: the 28 ms entries stay
        // fixed while the entries between them shrink from 50 to 41 to 34, and the list starts
        // with 160.
        assertNull(call(BREATH, "play", Map.of("phase", "inhale", "durationMs", 400, "progress", 0.0, "breath", 0.5, "startIntensity", 0.2, "endIntensity", 1.0)));
        assertTrue(vibrator().isVibrating());
        assertArrayEquals(new long[] {160, 28, 50, 28, 41, 28, 34, 28}, vibrator().getPattern());
        call(BREATH, "play", Map.of("phase", "exhale", "durationMs", 400, "startIntensity", 1.0, "endIntensity", 0.2));
        // Exhale runs the other way: the 30 ms entries stay fixed while the spacing grows from 57
        // to 76.
        assertArrayEquals(new long[] {160, 30, 57, 30, 76, 30}, vibrator().getPattern());
        call(BREATH, "play", Map.of("phase", "hold", "durationMs", 5000, "breath", 0.6));
        // Hold gives three 16 ms taps spaced 2084 ms apart across the 5000 ms.
        assertArrayEquals(new long[] {160, 16, 2084, 16, 2084, 16}, vibrator().getPattern());
        assertNull(call(BREATH, "stop", null));
        // stop cancels the vibration instead of letting the pattern run out.
        assertTrue(vibrator().isCancelled());
    }

    @Test
    public void playGuardsVibrateNothing() {
        // Refused inputs: no phase, a 79 ms duration (400 is accepted), no duration, an unknown
        // phase, and a hold at breath 0.45, where 0.6 and 1.0 do play.
        List<Map<String, Object>> refused = List.of(
                Map.of("durationMs", 400),
                Map.of("phase", "inhale", "durationMs", 79),
                Map.of("phase", "inhale"),
                Map.of("phase", "float", "durationMs", 400),
                Map.of("phase", "hold", "durationMs", 5000, "breath", 0.45));
        for (Map<String, Object> arguments : refused) {
            // A valid hold starts first, so isCancelled shows that the refused play stopped the
            // running pattern rather than leaving it going.
            call(BREATH, "play", Map.of("phase", "hold", "durationMs", 5000, "breath", 1.0));
            assertNull(call(BREATH, "play", arguments));
            assertTrue(arguments.toString(), vibrator().isCancelled());
        }
    }

    private Intent wakeIntent() {
        // The intent an alarm delivers to MainActivity: the wake flag, minute 450 and the stream
        // style.
        return new Intent(app, MainActivity.class).putExtra("wake_alarm", true).putExtra("wake_minute", 450).putExtra("wake_style", "stream");
    }

    @Test
    public void wakeIntentWhileRingingRearmsKeepsScreenOnAndSendsWakeOnce() {
        // Wake is set for day 2 only, without the system clock, and building the service makes
        // isRinging report true.
        saveSettings("{\"wakeEnabled\":true,\"wakeMinutes\":450,\"wakeDays\":[2]}", false);
        Robolectric.buildService(WakeAlarmService.class).create();
        Intent intent = wakeIntent();
        controller.newIntent(intent);
        // Handling the wake intent schedules the four request codes 9330 to 9333.
        assertEquals(Set.of(9330, 9331, 9332, 9333), alarms().keySet());
        // 128 is WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON.
        assertTrue((activity.getWindow().getAttributes().flags & 128) != 0);
        assertEquals(List.of("wake {minute=450, sound=true, style=stream, wake=true}"), sentToDart());
        assertFalse(activity.getIntent().hasExtra("wake_alarm"));
        // A repeat 2 s later sends nothing, while a repeat 4 s after the first sends one event
        // again.
        idle(Duration.ofSeconds(2));
        controller.newIntent(wakeIntent());
        assertEquals(List.of(), sentToDart());
        idle(Duration.ofSeconds(2));
        controller.newIntent(wakeIntent());
        assertEquals(1, sentToDart().size());
    }

    @Test
    public void wakeIntentWhenNotRingingDoesNothing() {
        // Without a service there is no ringing, so nothing is sent and nothing is pending, but
        // the wake extra is still removed from the intent.
        Intent intent = wakeIntent();
        controller.newIntent(intent);
        assertEquals(List.of(), sentToDart());
        assertFalse(intent.hasExtra("wake_alarm"));
        assertNull(call(WAKE, "consumePending", null));
    }

    @Test
    public void consumePendingReturnsTheLastWakeOnce() {
        // showWakeAlert stores the alert, and consumePending hands it out once, then returns null.
        activity.showWakeAlert(420, "bell", false);
        assertEquals(Map.of("wake", true, "sound", false, "minute", 420, "style", "bell"), call(WAKE, "consumePending", null));
        assertNull(call(WAKE, "consumePending", null));
    }

    @Test
    public void previewPlaysAtFiftyFivePercentForEightSeconds() {
        // The preview plays at 0.55 volume and stops itself after 8 s, releasing the player (END
        // state) and clearing the field.
        call(WAKE, "preview", Map.of("style", "stream"));
        MediaPlayer player = activity.mediaPlayer;
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        assertEquals(0.55f, shadowOf(player).getLeftVolume(), 0f);
        idle(Duration.ofSeconds(8));
        assertNull(activity.mediaPlayer);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        // null arguments still start a preview, and stopPreview ends it early.
        call(WAKE, "preview", null);
        assertNotNull(activity.mediaPlayer);
        assertNull(call(WAKE, "stopPreview", null));
        assertNull(activity.mediaPlayer);
    }

    @Test
    public void statusAnswersFromTheSystem() {
        // exactAllowed is false while the platform refuses exact alarms and true once
        // USE_EXACT_ALARM is granted.
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        assertEquals(false, call(WAKE, "exactAllowed", null));
        shadowOf(app).grantPermissions("android.permission.USE_EXACT_ALARM");
        assertEquals(true, call(WAKE, "exactAllowed", null));
        // Robolectric's notification service grants no full-screen intents.
        assertEquals(false, call(WAKE, "fullScreenAllowed", null));
        // isRinging becomes true as soon as the service exists.
        Robolectric.buildService(WakeAlarmService.class).create();
        assertEquals(true, call(WAKE, "isRinging", null));
    }

    @Test
    public void setSystemAlarmSendsHourMinutesCalendarDaysAndLabel() {
        // Minute 450 is 7:30. Days 1 to 7 map onto Calendar days, Monday to Sunday: 1 becomes 2, 3
        // becomes 4 and 7 becomes 1, while 0 and 8 are dropped. The output keeps the input order.
        assertEquals(true, call(WAKE, "setSystemAlarm", Map.of("minute", 450, "days", List.of(1, 3, 7, 0, 8), "label", "起床")));
        Intent set = started();
        assertEquals("android.intent.action.SET_ALARM", set.getAction());
        assertEquals(7, set.getIntExtra("android.intent.extra.alarm.HOUR", -1));
        assertEquals(30, set.getIntExtra("android.intent.extra.alarm.MINUTES", -1));
        assertEquals("起床", set.getStringExtra("android.intent.extra.alarm.MESSAGE"));
        assertEquals(List.of(2, 4, 1), set.getIntegerArrayListExtra("android.intent.extra.alarm.DAYS"));
        // With no days given, the alarm repeats every day, Monday first: 2 to 7, then 1.
        call(WAKE, "setSystemAlarm", Map.of("minute", 0));
        assertEquals(List.of(2, 3, 4, 5, 6, 7, 1), started().getIntegerArrayListExtra("android.intent.extra.alarm.DAYS"));
        // Minutes outside 0..1439 are refused with false, and no activity is started.
        assertEquals(false, call(WAKE, "setSystemAlarm", Map.of("minute", 1440)));
        assertEquals(false, call(WAKE, "setSystemAlarm", Map.of("minute", -1)));
        assertNull(started());
    }

    @Test
    public void dismissSystemAlarmSendsDismissAlarmToTheClock() {
        // A clock that resolves DISMISS_ALARM is registered; the test then finds the intent among
        // the broadcasts, carrying the label as its message.
        Intent dismiss = new Intent("android.intent.action.DISMISS_ALARM");
        ResolveInfo clock = new ResolveInfo();
        clock.activityInfo = new android.content.pm.ActivityInfo();
        clock.activityInfo.packageName = "clock";
        clock.activityInfo.name = "clock.Alarms";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(dismiss, clock);
        assertNull(call(WAKE, "dismissSystemAlarm", Map.of("label", "起床")));
        Intent sent = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("android.intent.action.DISMISS_ALARM", sent.getAction());
        assertEquals("起床", sent.getStringExtra("android.intent.extra.alarm.MESSAGE"));
    }

    @Test
    public void openNotificationSettingsOpensTheAppsPage() {
        call(WAKE, "openNotificationSettings", null);
        Intent settings = started();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.getAction());
        assertEquals(app.getPackageName(), settings.getStringExtra("android.provider.extra.APP_PACKAGE"));
    }

    /**
     * Writes a zero-filled file of the given size into the cache folder, which the FileProvider
     * serves under /cache/.
     */
    private File apk(String name, int size) throws Exception {
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    @Test
    public void installOpensThePackageInstallerThroughTheFileProvider() throws Exception {
        String path = apk("update.apk", 64).getPath();
        // The file path becomes a content URI under the cache root of the given authority, opened
        // as an APK with read permission granted.
        assertEquals(true, call(INSTALLER, "install", Map.of("path", path, "authority", "com.galnoren.galnoren_client.fileprovider")));
        Intent view = started();
        assertEquals("android.intent.action.VIEW", view.getAction());
        assertEquals("content://com.galnoren.galnoren_client.fileprovider/cache/update.apk", view.getData().toString());
        assertEquals("application/vnd.android.package-archive", view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // canInstall follows the package manager's canRequestPackageInstalls.
        assertEquals(false, call(INSTALLER, "canInstall", null));
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        assertEquals(true, call(INSTALLER, "canInstall", null));
        call(INSTALLER, "openInstallSettings", null);
        Intent settings = started();
        // Opens the settings page for this package's permission to install unknown apps.
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getData().toString());
    }

    @Test
    public void installRefusesEmptyOrMissingFilesAndUndeclaredAuthorities() throws Exception {
        // A zero-length file, a missing file and a missing path all reply false and start nothing.
        assertEquals(false, call(INSTALLER, "install", Map.of("path", apk("empty.apk", 0).getPath())));
        assertEquals(false, call(INSTALLER, "install", Map.of("path", new File(app.getCacheDir(), "gone.apk").getPath())));
        assertEquals(false, call(INSTALLER, "install", new java.util.HashMap<>()));
        assertNull(started());
        // An authority the app does not declare still installs, but the URI uses the app's own
        // fileprovider authority.
        assertEquals(true, call(INSTALLER, "install", Map.of("path", apk("a.apk", 8).getPath(), "authority", "other.files")));
        assertEquals("com.galnoren.galnoren_client.fileprovider", started().getData().getAuthority());
    }
}
