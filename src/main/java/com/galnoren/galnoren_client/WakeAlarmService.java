/*
 * Rings the wake alarm as a foreground service. onStartCommand sends STOP and SNOOZE to teardown;
 * any other start posts a silent foreground notification and a full-screen alarm notification with
 * snooze and stop actions, takes CPU and screen wake locks, opens MainActivity once, and starts
 * vibration and looping sound. These resources are kept in fields so repeated starts reuse them,
 * and stopAlarm, called on stop, snooze and onDestroy, releases them and nulls the fields. The
 * static running flag is set in onCreate and cleared in onDestroy; MainActivity checks it before
 * showing a wake alert. Each start reposts a 10-minute delayed StopRunnable.
 */
package com.galnoren.galnoren_client;

import launch.LaunchOptions;

import compat.WaveformFactory;

import sound.SoundRunnable;

import kotlin.jvm.internal.Intrinsics;

import alarm.StopRunnable;
import app.alarm.PlayerErrorListener;

import app.alarm2.WakeAlarmUtils;

import android.app.ActivityOptions;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;

import com.dexterous.flutterlocalnotifications.a_2;

import java.util.ArrayList;
import java.util.Calendar;

import notifications.ForegroundCompat;
import androidx.core.app.NotificationCompat;

import platform.ChannelConfig;

public final class WakeAlarmService extends Service {

    /**
     * Read by MainActivity.handleIntent from outside this service, hence static and volatile.
     */
    public static volatile boolean running;

    /**
     * Only set, never reset, so a new service instance is needed before MainActivity is opened
     * again.
     */
    public boolean activityLaunched;

    public MediaPlayer mediaPlayer;

    public Vibrator vibrator;

    public PowerManager.WakeLock cpuWakeLock;

    public PowerManager.WakeLock screenWakeLock;

    /**
     * Set to 0 whenever the player starts or the alarm stops; soundRunnable is built with this
     * service.
     */
    public int volumeStep;

    public final Handler handler = new Handler(Looper.getMainLooper());

    public final StopRunnable stopRunnable = new StopRunnable(this, 1);

    public final SoundRunnable soundRunnable = new SoundRunnable(this);

    /**
     * 9399 is the id onStartCommand posts the alarm notification under. STOP_FOREGROUND_REMOVE also
     * drops the foreground notification.
     */
    public final void cancelNotification() {
        try {
            Object systemService = getSystemService("notification");
            NotificationManager notificationManager = systemService instanceof NotificationManager ? (NotificationManager) systemService : null;
            if (notificationManager != null) {
                // 9399 matches the id the alarm notification is posted under in onStartCommand.
                notificationManager.cancel(9399);
            }
        } catch (Exception unused) {
        }
        try {
            stopForeground(STOP_FOREGROUND_REMOVE);
        } catch (Exception unused2) {
        }
    }

    public final void stopAlarm() {
        // Both runnables are removed before the player is released, so neither can run against a
        // released player.
        this.handler.removeCallbacks(this.stopRunnable);
        this.handler.removeCallbacks(this.soundRunnable);
        this.volumeStep = 0;
        // Each release step has its own try block, so one throwing step doesn't skip the rest.
        try {
            MediaPlayer mediaPlayer = this.mediaPlayer;
            if (mediaPlayer != null) {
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
        // Nulling each field lets onStartCommand's null checks build fresh resources on the next
        // start.
        this.mediaPlayer = null;
        try {
            Vibrator vibrator = this.vibrator;
            if (vibrator != null) {
                vibrator.cancel();
            }
        } catch (Exception unused3) {
        }
        this.vibrator = null;
        try {
            PowerManager.WakeLock wakeLock = this.cpuWakeLock;
            // The isHeld check skips release on a lock that has already timed out.
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        } catch (Exception unused4) {
        }
        this.cpuWakeLock = null;
        try {
            PowerManager.WakeLock wakeLock = this.screenWakeLock;
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        } catch (Exception unused5) {
        }
        this.screenWakeLock = null;
    }

    /**
     * Opens MainActivity as a wake alarm. With CLEAR_TOP and SINGLE_TOP a running MainActivity
     * receives it through onNewIntent. With the fixed request code 9401 and UPDATE_CURRENT, each
     * call replaces the extras of one shared PendingIntent.
     */
    public final PendingIntent createContentIntent(String style, boolean sound) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("wake_alarm", true);
        intent.putExtra("wake_sound", sound);
        intent.putExtra("wake_style", style);
        Calendar calendar = Calendar.getInstance();
        // For example, 07:30 gives 450; the range is 0 to 1439.
        intent.putExtra("wake_minute", (calendar.get(Calendar.HOUR_OF_DAY) * 60) + calendar.get(Calendar.MINUTE));
        // Below API 34 no options bundle is passed.
        PendingIntent activity = PendingIntent.getActivity(this, 9401, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE, Build.VERSION.SDK_INT < 34 ? null : LaunchOptions.wrap(ActivityOptions.makeBasic()).toBundle());
        Intrinsics.checkNotNullExpressionValue(activity, "getActivity(...)");
        return activity;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // Set before the channel setup, so it is true even if setup fails.
        running = true;
        // Notification channels exist only on API 26+; below that this block is skipped.
        if (Build.VERSION.SDK_INT >= 26) {
            Object systemService = getSystemService("notification");
            NotificationManager notificationManager = systemService instanceof NotificationManager ? (NotificationManager) systemService : null;
            if (notificationManager != null) {
                // The two old alarm channels are deleted before the current channels are created.
                WaveformFactory.deleteFirstAlarmChannel(notificationManager);
                WaveformFactory.deleteSecondAlarmChannel(notificationManager);
                a_2.p();
                NotificationChannel serviceChannel = WaveformFactory.createServiceChannel();
                WaveformFactory.setChannelName(serviceChannel);
                ChannelConfig.apply(serviceChannel);
                WaveformFactory.enableLights(serviceChannel);
                WaveformFactory.showOnLockscreen(serviceChannel);
                notificationManager.createNotificationChannel(serviceChannel);
                a_2.p();
                NotificationChannel alarmChannel = WaveformFactory.createSoundChannel();
                WaveformFactory.setChannelDescription(alarmChannel);
                // The channel sound points at the raw wake_alarm resource of this package.
                Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.wake_alarm);
                Intrinsics.checkNotNullExpressionValue(uri, "parse(...)");
                // USAGE_ALARM makes the channel sound play on the alarm stream.
                alarmChannel.setSound(uri, new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build());
                WaveformFactory.enableVibration(alarmChannel);
                // Wait 0 ms, vibrate 700 ms, pause 500 ms.
                alarmChannel.setVibrationPattern(new long[]{0, 700, 500});
                WaveformFactory.setBypassDnd(alarmChannel);
                WaveformFactory.showOnLockscreen(alarmChannel);
                notificationManager.createNotificationChannel(alarmChannel);
            }
        }
    }

    @Override
    public final void onDestroy() {
        // running is cleared first, so MainActivity stops treating intents as live alarms while
        // teardown runs.
        running = false;
        stopAlarm();
        cancelNotification();
        super.onDestroy();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        String action;
        // A null intent gives a null action and falls through to the ringing path with default
        // extras.
        if (intent != null) {
            action = intent.getAction();
        } else {
            action = null;
        }
        // hashCode followed by equals is a string switch on the action. STOP and SNOOZE tear down
        // and return START_NOT_STICKY, so the system doesn't restart the service. Any other
        // action, or a null intent, rings.
        if (action != null) {
            int iHashCode = action.hashCode();
            if (iHashCode != 2070946423) {
                if (iHashCode == -1629122349 && action.equals("com.galnoren.wake.STOP")) {
                    stopAlarm();
                    cancelNotification();
                    stopSelf();
                    return START_NOT_STICKY;
                }
            } else if (action.equals("com.galnoren.wake.SNOOZE")) {
                // These extras come from the snooze PendingIntent built below, so the rescheduled
                // alarm keeps the same sound and style.
                boolean sound = intent.getBooleanExtra("sound", true);
                String style = intent.getStringExtra("style");
                if (style == null) {
                    style = "bell";
                }
                // The alarm is set 5 minutes ahead before teardown, so a failure in teardown can't
                // lose the snooze.
                WakeAlarmUtils.scheduleAfterMinutes(this, 5, sound, style);
                stopAlarm();
                cancelNotification();
                stopSelf();
                return START_NOT_STICKY;
            }
        }
        // A missing intent or extra defaults to sound on and style "bell".
        boolean sound = intent != null ? intent.getBooleanExtra("sound", true) : true;
        String style = intent != null ? intent.getStringExtra("style") : null;
        if (style == null) {
            style = "bell";
        }
        // The foreground notification is low priority with no defaults and no sound, so only the
        // alarm notification below draws attention.
        NotificationCompat.Builder foregroundBuilder = new NotificationCompat.Builder(this, "sleep_wake_service");
        foregroundBuilder.setSmallIcon(R.drawable.ic_stat_alarm);
        foregroundBuilder.setContentTitle("起床闹钟");
        foregroundBuilder.setContentText("正在响铃，点开查看");
        foregroundBuilder.setPriority(NotificationCompat.PRIORITY_LOW);
        foregroundBuilder.setOngoing(true);
        foregroundBuilder.setAutoCancel(false);
        foregroundBuilder.setDefaults(0);
        foregroundBuilder.setSound(null);
        // Each createContentIntent call reads the clock again, so wake_minute in the shared
        // PendingIntent is the time of the last call.
        foregroundBuilder.setContentIntent(createContentIntent(style, sound));
        Notification foregroundNotification = foregroundBuilder.build();
        Intrinsics.checkNotNullExpressionValue(foregroundNotification, "build(...)");
        int sdkInt = Build.VERSION.SDK_INT;
        // On API 34+ the special-use type is passed. From 29 to 33 the value is 0. Below 29
        // plain startForeground runs with id 9398.
        if (sdkInt >= 34) {
            if (sdkInt >= 34) {
                ForegroundCompat.startForegroundTyped(this, foregroundNotification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);
            } else if (sdkInt >= 29) {
                ForegroundCompat.startForegroundWithFlags(this, foregroundNotification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);
            } else {
                startForeground(9398, foregroundNotification);
            }
        } else if (sdkInt >= 34) {
            ForegroundCompat.startForegroundTyped(this, foregroundNotification, 0);
        } else if (sdkInt >= 29) {
            ForegroundCompat.startForegroundWithFlags(this, foregroundNotification, 0);
        } else {
            startForeground(9398, foregroundNotification);
        }
        // Max priority, the alarm category and public visibility let it show in full on the lock
        // screen.
        NotificationCompat.Builder alarmBuilder = new NotificationCompat.Builder(this, "sleep_wake_alarm_v3");
        alarmBuilder.setSmallIcon(R.drawable.ic_stat_alarm);
        alarmBuilder.setContentTitle("早安");
        alarmBuilder.setContentText("该起床了");
        alarmBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
        alarmBuilder.setCategory("alarm");
        alarmBuilder.setOngoing(true);
        alarmBuilder.setAutoCancel(false);
        alarmBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        alarmBuilder.setContentIntent(createContentIntent(style, sound));
        // The full-screen intent opens MainActivity straight away when the system allows it.
        alarmBuilder.setFullScreenIntent(createContentIntent(style, sound), true);
        // Request code 9403 keeps the snooze PendingIntent apart from the stop one (9402);
        // UPDATE_CURRENT refreshes its sound and style on each start.
        PendingIntent snoozeIntent = PendingIntent.getService(this, 9403, new Intent(this, WakeAlarmService.class).setAction("com.galnoren.wake.SNOOZE").putExtra("sound", sound).putExtra("style", style), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Intrinsics.checkNotNullExpressionValue(snoozeIntent, "getService(...)");
        NotificationCompat.Action snoozeAction = new NotificationCompat.Action(0, "再睡 5 分钟", snoozeIntent);
        // Actions are added straight to the builder's action list: snooze first, then stop.
        ArrayList actions = alarmBuilder.mActions;
        actions.add(snoozeAction);
        PendingIntent stopIntent = PendingIntent.getService(this, 9402, new Intent(this, WakeAlarmService.class).setAction("com.galnoren.wake.STOP"), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Intrinsics.checkNotNullExpressionValue(stopIntent, "getService(...)");
        actions.add(new NotificationCompat.Action(0, "停止", stopIntent));
        Notification alarmNotification = alarmBuilder.build();
        Intrinsics.checkNotNullExpressionValue(alarmNotification, "build(...)");
        try {
            Object systemService = getSystemService("notification");
            NotificationManager notificationManager = systemService instanceof NotificationManager ? (NotificationManager) systemService : null;
            if (notificationManager != null) {
                // Posted under 9399, the id cancelNotification removes.
                notificationManager.notify(9399, alarmNotification);
            }
        } catch (Exception unused2) {
        }
        // Only taken once per ring; stopAlarm nulls it so the next start takes a new one.
        if (this.cpuWakeLock == null) {
            try {
                Object systemService = getSystemService("power");
                PowerManager powerManager = systemService instanceof PowerManager ? (PowerManager) systemService : null;
                if (powerManager != null) {
                    PowerManager.WakeLock cpuLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "galnoren:wake-alarm");
                    // With reference counting off, one release frees the lock however many times
                    // it was acquired.
                    cpuLock.setReferenceCounted(false);
                    // 630000 ms is 10.5 minutes, 30 seconds past the 600000 ms auto-stop.
                    cpuLock.acquire(630000L);
                    this.cpuWakeLock = cpuLock;
                }
            } catch (Exception unused3) {
            }
        }
        try {
            Object systemService = getSystemService("power");
            PowerManager powerManager = systemService instanceof PowerManager ? (PowerManager) systemService : null;
            // Acquired only when the screen is off, held for at most 300000 ms (5 minutes).
            if (powerManager != null && !powerManager.isInteractive()) {
                PowerManager.WakeLock wakeLock = this.screenWakeLock;
                if (wakeLock == null || !wakeLock.isHeld()) {
                    // ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire, and ON_AFTER_RELEASE
                    // keeps it lit briefly after release.
                    PowerManager.WakeLock screenLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "galnoren:wake-screen");
                    screenLock.setReferenceCounted(false);
                    screenLock.acquire(300000L);
                    this.screenWakeLock = screenLock;
                }
            }
        } catch (Exception unused4) {
        }
        // Bring the alarm screen up only once per service lifetime
        if (!this.activityLaunched) {
            this.activityLaunched = true;
            try {
                // Carries the same extras as createContentIntent, so handleIntent in MainActivity
                // sees a wake alarm.
                Intent activityIntent = new Intent(this, MainActivity.class);
                activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                activityIntent.putExtra("wake_alarm", true);
                activityIntent.putExtra("wake_sound", sound);
                activityIntent.putExtra("wake_style", style);
                Calendar calendar = Calendar.getInstance();
                activityIntent.putExtra("wake_minute", (calendar.get(Calendar.HOUR_OF_DAY) * 60) + calendar.get(Calendar.MINUTE));
                startActivity(activityIntent);
            } catch (Exception unused5) {
            }
        }
        // Vibration starts once per ring; later starts leave it running.
        if (this.vibrator == null) {
            try {
                Object systemService = getSystemService("vibrator");
                Vibrator vibrator = systemService instanceof Vibrator ? (Vibrator) systemService : null;
                if (vibrator != null) {
                    long[] jArr = {0, 700, 500};
                    if (Build.VERSION.SDK_INT >= 26) {
                        vibrator.vibrate(WaveformFactory.createWaveformEffect(jArr));
                    } else {
                        // Repeat index 1 loops from the second entry, so it cycles 700 ms on, 500
                        // ms off.
                        vibrator.vibrate(jArr, 1);
                    }
                    this.vibrator = vibrator;
                }
            } catch (Exception unused6) {
            }
        }
        // Sound starts only when requested and not already playing, so a repeat start doesn't
        // layer a second player.
        if (sound && this.mediaPlayer == null) {
            try {
                // "stream" picks wake_stream; any other style, including the default, picks
                // wake_bell.
                int soundId = Intrinsics.areEqual(style, "stream") ? R.raw.wake_stream : R.raw.wake_bell;
                AssetFileDescriptor descriptor = getResources().openRawResourceFd(soundId);
                if (descriptor != null) {
                    MediaPlayer mediaPlayer = new MediaPlayer();
                    mediaPlayer.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build());
                    mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                    // The descriptor can be closed once setDataSource has returned.
                    descriptor.close();
                    mediaPlayer.setLooping(true);
                    mediaPlayer.setOnErrorListener(new PlayerErrorListener());
                    mediaPlayer.setVolume(0.35f, 0.35f);
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                    // The field is assigned only after start succeeds, so a failure leaves it null
                    // and the next start tries again.
                    this.mediaPlayer = mediaPlayer;
                    this.volumeStep = 0;
                    // Removing before posting keeps a single soundRunnable queued.
                    this.handler.removeCallbacks(this.soundRunnable);
                    this.handler.post(this.soundRunnable);
                }
            } catch (Exception unused7) {
            }
        }
        // Stop the alarm automatically after 10 minutes
        // Removing first means each start restarts the 10-minute window instead of stacking stops.
        this.handler.removeCallbacks(this.stopRunnable);
        this.handler.postDelayed(this.stopRunnable, 600000L);
        // START_NOT_STICKY means the system won't restart the service if it is killed while
        // ringing.
        return START_NOT_STICKY;
    }
}
