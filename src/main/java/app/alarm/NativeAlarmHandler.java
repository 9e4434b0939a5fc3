/*
 * Answers Flutter method-channel calls through one handler type, and the kind fixed at
 * construction picks among three command sets: breath-paced vibration for 0, wake-alarm scheduling
 * with sound preview and system-alarm hand-off for 1, and package installation for any other
 * value. Each call reads a loosely typed argument map and falls back to defaults for missing or
 * mistyped values. It then performs the platform action and ends with exactly one reply, either
 * success or notImplemented. State is shared through the MainActivity passed in: its haptics,
 * mediaPlayer, handler, stopRunnable and lastWakeEvent fields are read and written here, while
 * WakeAlarmUtils and WakeAlarmService carry the alarm work itself.
 */
package app.alarm;

import kotlin.jvm.internal.Intrinsics;

import app.alarm2.WakeAlarmUtils;

import haptics.BreathHaptics;

import util.MathUtils;

import vibration.VibrationAttributesHelper;
import compat.WaveformFactory;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.WindowManager;

import androidx.core.content.FileProvider;

import com.galnoren.galnoren_client.MainActivity;
import com.galnoren.galnoren_client.R;
import com.galnoren.galnoren_client.WakeAlarmService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.ranges.IntRange;
import kotlin.text.StringsKt;

/**
 * One instance is registered per channel, and kind never changes, so every call on an instance
 * goes down the same branch of onMethodCall.
 */
public final class NativeAlarmHandler implements MethodChannel.MethodCallHandler {
    /**
     * Selects the command set: 0 for breath haptics, 1 for alarms, and any other value for the
     * installer branch.
     */
    public final int kind;
    /**
     * Supplies the shared state and the Context used for system services, resources and starting
     * activities. Each branch reads what it needs from it afresh on every call.
     */
    public final MainActivity activity;

    /**
     * Both values are stored as given and nothing is validated, so an unexpected kind simply lands
     * in the installer branch.
     */
    public NativeAlarmHandler(MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
    }

    /**
     * Every path replies once and then returns. Platform failures are caught and turned into a
     * null or false reply rather than an error, except that a missing haptics object throws.
     */
    @Override
    public final void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        switch (this.kind) {
            case 0:
                // Throws at once if the call is null, before any member of it is read.
                Intrinsics.checkNotNullParameter(methodCall, "call");
                String breathMethod = methodCall.method;
                if (breathMethod != null) {
                    MainActivity mainActivity = this.activity;
                    // Names are matched by hash first and then by equals, so a name with a
                    // colliding hash but different text breaks out to notImplemented.
                    switch (breathMethod.hashCode()) {
                        case 3443508:
                            if (!breathMethod.equals("play")) {
                                break;
                            } else {
                                // haptics must already be set on the activity. If it is still
                                // null, the call throws an uninitialized-property exception naming
                                // breathHaptics instead of replying.
                                BreathHaptics breathHaptics = mainActivity.haptics;
                                if (breathHaptics == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("breathHaptics");
                                    throw null;
                                }
                                Vibrator vibrator = breathHaptics.vibrator;
                                Object rawArguments = methodCall.arguments;
                                // A missing or non-map argument becomes an empty map, so every
                                // lookup below misses and the defaults apply.
                                Map arguments = rawArguments instanceof Map ? (Map) rawArguments : null;
                                if (arguments == null) {
                                    arguments = MapsKt.emptyMap();
                                }
                                // Any earlier pattern is cancelled before the new one is checked.
                                // A play call that ends up producing nothing (unknown phase, short
                                // duration, weak hold) therefore still silences the vibrator, and
                                // a failing cancel is ignored.
                                if (vibrator != null) {
                                    try {
                                        vibrator.cancel();
                                    } catch (Exception unused) {
                                    }
                                }
                                // Waveform effects need API 26. Without them, or without a usable
                                // vibrator, the call only cancels and replies null.
                                if (Build.VERSION.SDK_INT >= 26 && vibrator != null && vibrator.hasVibrator()) {
                                    Object phaseArg = arguments.get("phase");
                                    String phase = phaseArg instanceof String ? (String) phaseArg : null;
                                    if (phase != null) {
                                        Object durationArg = arguments.get("durationMs");
                                        Number durationNumber = durationArg instanceof Number ? (Number) durationArg : null;
                                        if (durationNumber != null) {
                                            long durationMs = durationNumber.longValue();
                                            // A missing phase, a missing or non-numeric
                                            // durationMs, or a duration under 80 ms all skip
                                            // straight to the null reply, because each check nests
                                            // the next.
                                            if (durationMs >= 80) {
                                                Object progressArg = arguments.get("progress");
                                                Number progressNumber = progressArg instanceof Number ? (Number) progressArg : null;
                                                // Each of the four numeric inputs defaults to 0 when
                                                // absent or non-numeric and is passed through
                                                // MathUtils.clamp01 before use.
                                                double progress = MathUtils.clamp01(progressNumber != null ? progressNumber.doubleValue() : 0.0);
                                                Object breathArg = arguments.get("breath");
                                                Number breathNumber = breathArg instanceof Number ? (Number) breathArg : null;
                                                double breath = MathUtils.clamp01(breathNumber != null ? breathNumber.doubleValue() : 0.0);
                                                Object startIntensityArg = arguments.get("startIntensity");
                                                Number startIntensityNumber = startIntensityArg instanceof Number ? (Number) startIntensityArg : null;
                                                double startIntensity = MathUtils.clamp01(startIntensityNumber != null ? startIntensityNumber.doubleValue() : 0.0d);
                                                Object endIntensityArg = arguments.get("endIntensity");
                                                Number endIntensityNumber = endIntensityArg instanceof Number ? (Number) endIntensityArg : null;
                                                double endIntensity = MathUtils.clamp01(endIntensityNumber != null ? endIntensityNumber.doubleValue() : 0.0d);
                                                // Read once, so every pulse in the pattern is
                                                // converted with the same amplitude mode.
                                                boolean hasAmplitudeControl = vibrator.hasAmplitudeControl();
                                                // Start time in ms, counted from the start of the
                                                // pattern, of the next pulse. Both shapes place
                                                // their first pulse 160 ms in.
                                                double nextPulseAt = 160.0d;
                                                VibrationPattern vibrationPattern;
                                                if (phase.equals("hold")) {
                                                    // A hold with breath at or below 0.45 gets no taps
                                                    // and replies null; the vibrator has already been
                                                    // cancelled above.
                                                    if (!(breath > 0.45d)) {
                                                        result.success(null);
                                                        return;
                                                    }
                                                    // Short even taps every 2.1 s while holding the breath
                                                    ArrayList timings = new ArrayList();
                                                    ArrayList amplitudes = new ArrayList();
                                                    double previousEnd = 0.0d;
                                                    // Worked example with durationMs 5000: taps start at
                                                    // 160, 2260 and 4360 ms, and 6460 ends the loop,
                                                    // giving timings [160, 16, 2084, 16, 2084, 16].
                                                    // Every tap uses startIntensity; endIntensity is not
                                                    // read in this shape.
                                                    while (nextPulseAt < durationMs) {
                                                        double gap = nextPulseAt - previousEnd;
                                                        if (Double.isNaN(gap)) {
                                                            throw new IllegalArgumentException("Cannot round NaN value.");
                                                        }
                                                        // Timings alternate an off gap (amplitude 0) and an
                                                        // on pulse. The gap runs from the end of the
                                                        // previous pulse, rounded and floored at 0.
                                                        long gapMs = Math.round(gap);
                                                        if (gapMs < 0L) {
                                                            gapMs = 0L;
                                                        }
                                                        timings.add(Long.valueOf(gapMs));
                                                        amplitudes.add(0);
                                                        timings.add(16L);
                                                        amplitudes.add(Integer.valueOf(BreathHaptics.toAmplitude(startIntensity, hasAmplitudeControl)));
                                                        previousEnd = nextPulseAt + 16L;
                                                        nextPulseAt += 2100.0d;
                                                    }
                                                    vibrationPattern = new VibrationPattern(timings, amplitudes);
                                                } else if (phase.equals("inhale") || phase.equals("exhale")) {
                                                    // Pulses whose strength eases from start to end intensity and whose spacing changes with the phase
                                                    ArrayList timings = new ArrayList();
                                                    ArrayList amplitudes = new ArrayList();
                                                    // inhale also sets the pulse length, 28 ms against
                                                    // 30 ms for exhale, and which spacing formula
                                                    // applies.
                                                    boolean inhale = phase.equals("inhale");
                                                    int pulse = 0;
                                                    double previousEnd = 0.0d;
                                                    double total = durationMs;
                                                    while (nextPulseAt < total) {
                                                        double gap = nextPulseAt - previousEnd;
                                                        if (Double.isNaN(gap)) {
                                                            throw new IllegalArgumentException("Cannot round NaN value.");
                                                        }
                                                        long gapMs = Math.round(gap);
                                                        if (gapMs < 0L) {
                                                            gapMs = 0L;
                                                        }
                                                        // position maps elapsed time onto the part of the
                                                        // breath that remains, where progress marks how far
                                                        // through the breath the pattern begins. With
                                                        // progress 0.5, total 1000 and a pulse at 160 ms,
                                                        // position is 0.16 * 0.5 + 0.5 = 0.58.
                                                        double position = MathUtils.clamp01(nextPulseAt / total * (1 - progress) + progress);
                                                        // Cosine ease: the factor is 0 at position 0, 0.5 at
                                                        // 0.5 and 1 at 1, so strength moves from
                                                        // startIntensity to endIntensity slowly at both ends
                                                        // and fastest in the middle. With start 0.2, end 1.0
                                                        // and position 0.5, intensity is 0.6.
                                                        double intensity = (endIntensity - startIntensity) * (0.5d - Math.cos(MathUtils.clamp01(position) * Math.PI) * 0.5d) + startIntensity;
                                                        // Even-numbered pulses, starting with the first,
                                                        // play at 78% of the eased strength, giving an
                                                        // alternating weaker-stronger rhythm.
                                                        double accent = pulse % 2 == 0 ? 0.78d : 1.0d;
                                                        long pulseMs = 30;
                                                        if (inhale) {
                                                            pulseMs = 28;
                                                        }
                                                        timings.add(Long.valueOf(gapMs));
                                                        amplitudes.add(0);
                                                        timings.add(Long.valueOf(pulseMs));
                                                        amplitudes.add(Integer.valueOf(BreathHaptics.toAmplitude(intensity * accent, hasAmplitudeControl)));
                                                        previousEnd = nextPulseAt + pulseMs;
                                                        // Spacing depends on position. Inhale steps shrink
                                                        // from 95 ms at position 0 to 52 ms at 1, while
                                                        // exhale steps grow from 52 ms to 140 ms. At
                                                        // position 0.58, an inhale steps about 70 ms and an
                                                        // exhale about 103 ms. Every step is longer than the
                                                        // 28 or 30 ms pulse, so gaps stay positive.
                                                        nextPulseAt += inhale ? -43.0d * position + 95.0d : 88.0d * position + 52.0d;
                                                        pulse++;
                                                    }
                                                    vibrationPattern = new VibrationPattern(timings, amplitudes);
                                                } else {
                                                    // Any phase other than hold, inhale or exhale
                                                    // replies null without vibrating.
                                                    result.success(null);
                                                    return;
                                                }
                                                ArrayList timings = vibrationPattern.timings;
                                                // If durationMs is 160 or less, neither loop adds a
                                                // pulse and nothing is played, yet the reply below
                                                // is still a null success.
                                                if (!timings.isEmpty()) {
                                                    // The boxed lists are copied into the primitive
                                                    // arrays the waveform factory takes. Both lists
                                                    // always have equal length, because each loop step
                                                    // adds one entry to each.
                                                    long[] timingArray = new long[timings.size()];
                                                    Iterator it = timings.iterator();
                                                    int timingIndex = 0;
                                                    while (it.hasNext()) {
                                                        timingArray[timingIndex++] = ((Number) it.next()).longValue();
                                                    }
                                                    ArrayList amplitudes = vibrationPattern.amplitudes;
                                                    int[] amplitudeArray = new int[amplitudes.size()];
                                                    Iterator it2 = amplitudes.iterator();
                                                    int amplitudeIndex = 0;
                                                    while (it2.hasNext()) {
                                                        amplitudeArray[amplitudeIndex++] = ((Number) it2.next()).intValue();
                                                    }
                                                    // checkNotNull throws if the factory returns null,
                                                    // before any vibrate call is made.
                                                    VibrationEffect waveform = WaveformFactory.createWaveform(timingArray, amplitudeArray);
                                                    Intrinsics.checkNotNull(waveform);
                                                    try {
                                                        // API 31 and up pass the attributes from
                                                        // VibrationAttributesHelper, while older versions
                                                        // use the plain overload. A failing vibrate is
                                                        // swallowed and the call still succeeds.
                                                        if (Build.VERSION.SDK_INT >= 31) {
                                                            vibrator.vibrate(waveform, VibrationAttributesHelper.defaultAttributes());
                                                        } else {
                                                            vibrator.vibrate(waveform);
                                                        }
                                                    } catch (Exception unused) {
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                // Every play path that reaches here replies null, whether or not
                                // anything vibrated, so the caller cannot tell these cases apart.
                                result.success(null);
                                return;
                            }
                        case 3540994:
                            // Only cancels the vibrator, swallowing errors. If haptics is still
                            // null it throws the same uninitialized-property exception as play.
                            if (breathMethod.equals("stop")) {
                                BreathHaptics breathHaptics = mainActivity.haptics;
                                if (breathHaptics != null) {
                                    try {
                                        Vibrator vibrator = breathHaptics.vibrator;
                                        if (vibrator != null) {
                                            vibrator.cancel();
                                        }
                                    } catch (Exception unused2) {
                                    }
                                    result.success(null);
                                    return;
                                }
                                Intrinsics.throwUninitializedPropertyAccessException("breathHaptics");
                                throw null;
                            }
                            break;
                        case 1158616740:
                            if (breathMethod.equals("isSupported")) {
                                BreathHaptics breathHaptics = mainActivity.haptics;
                                if (breathHaptics != null) {
                                    // Reports the same conditions play needs before it vibrates:
                                    // API 26 or higher, a vibrator object and hasVibrator. The
                                    // duration and phase checks are not part of it.
                                    boolean supported = true;
                                    Vibrator vibrator = breathHaptics.vibrator;
                                    if (Build.VERSION.SDK_INT < 26 || vibrator == null || !vibrator.hasVibrator()) {
                                        supported = false;
                                    }
                                    result.success(Boolean.valueOf(supported));
                                    return;
                                }
                                Intrinsics.throwUninitializedPropertyAccessException("breathHaptics");
                                throw null;
                            }
                            break;
                    }
                }
                // Reached for a null method name, an unknown name, or a hash match whose equals
                // check failed.
                result.notImplemented();
                return;
            case 1:
                Intrinsics.checkNotNullParameter(methodCall, "call");
                String alarmMethod = methodCall.method;
                if (alarmMethod != null) {
                    MainActivity mainActivity = this.activity;
                    // This branch switches on the string directly. Every listed name replies and
                    // returns, and only unknown names break out to notImplemented.
                    switch (alarmMethod) {
                        case "stopPreview": {
                            // Ends any running preview through the activity; the same call also
                            // runs before each new preview starts.
                            mainActivity.stopSound();
                            result.success(null);
                            return;
                        }
                        case "cancel": {
                            WakeAlarmUtils.cancelAllWakeAlarms(mainActivity);
                            result.success(null);
                            return;
                        }
                        case "fullScreenAllowed": {
                            Object systemService = mainActivity.getSystemService("notification");
                            android.app.NotificationManager notificationManager = systemService instanceof android.app.NotificationManager ? (android.app.NotificationManager) systemService : null;
                            // Before API 34 the answer is always true. From 34 on it asks
                            // canUseFullScreenIntent, and a missing notification service also
                            // counts as allowed.
                            result.success(Boolean.valueOf(Build.VERSION.SDK_INT < 34 || (notificationManager != null ? notificationManager.canUseFullScreenIntent() : true)));
                            return;
                        }
                        case "dismissSystemAlarm": {
                            Object rawArguments = methodCall.arguments;
                            Map arguments = rawArguments instanceof Map ? (Map) rawArguments : null;
                            Object labelArg = arguments != null ? arguments.get("label") : null;
                            String label = labelArg instanceof String ? (String) labelArg : null;
                            // A missing or non-string label falls back to the fixed default text,
                            // the same default setSystemAlarm uses.
                            if (label == null) {
                                label = "\u6b32\u96ea \u00b7 \u8d77\u5e8a\u63d0\u9192";
                            }
                            mainActivity.dismissAlarm(label);
                            result.success(null);
                            return;
                        }
                        case "snooze": {
                            Object rawArguments = methodCall.arguments;
                            Map arguments = rawArguments instanceof Map ? (Map) rawArguments : null;
                            Object minutesArg = arguments != null ? arguments.get("minutes") : null;
                            Number minutesNumber = minutesArg instanceof Number ? (Number) minutesArg : null;
                            // minutes defaults to 5 when absent or non-numeric, and fractions are
                            // truncated by intValue, so 2.9 schedules 2.
                            int minutes = minutesNumber != null ? minutesNumber.intValue() : 5;
                            // Sound stays on unless explicitly turned off
                            boolean sound = !(arguments != null ? Intrinsics.areEqual(arguments.get("sound"), Boolean.FALSE) : false);
                            Object styleArg = arguments != null ? arguments.get("style") : null;
                            String style = styleArg instanceof String ? (String) styleArg : null;
                            // style defaults to bell when absent or not a string, and any string
                            // is passed on unchecked.
                            WakeAlarmUtils.scheduleAfterMinutes(mainActivity, minutes, sound, style == null ? "bell" : style);
                            result.success(null);
                            return;
                        }
                        case "schedule": {
                            Object rawArguments = methodCall.arguments;
                            Map arguments = rawArguments instanceof Map ? (Map) rawArguments : null;
                            Object minuteArg = arguments != null ? arguments.get("minute") : null;
                            Number minuteNumber = minuteArg instanceof Number ? (Number) minuteArg : null;
                            // minute defaults to 0 and gets no range check here, unlike
                            // setSystemAlarm, which rejects values outside 0 to 1439.
                            int minute = minuteNumber != null ? minuteNumber.intValue() : 0;
                            // Sound is off unless exactly Boolean TRUE is sent, the opposite
                            // default to snooze.
                            boolean sound = arguments != null ? Intrinsics.areEqual(arguments.get("sound"), Boolean.TRUE) : false;
                            Object styleArg = arguments != null ? arguments.get("style") : null;
                            String style = styleArg instanceof String ? (String) styleArg : null;
                            if (style == null) {
                                style = "bell";
                            }
                            Object daysArg = arguments != null ? arguments.get("days") : null;
                            List daysList = daysArg instanceof List ? (List) daysArg : null;
                            Set days;
                            // Non-numeric entries are dropped, values outside 1 to 7 are removed,
                            // and the rest become a set, so [1, 1, 9, "x"] yields {1}. An absent
                            // list, or one with no valid day left, schedules all seven days.
                            if (daysList != null) {
                                ArrayList dayNumbers = new ArrayList();
                                for (Object element : daysList) {
                                    Number elementNumber = element instanceof Number ? (Number) element : null;
                                    Integer dayNumber = elementNumber != null ? Integer.valueOf(elementNumber.intValue()) : null;
                                    if (dayNumber != null) {
                                        dayNumbers.add(dayNumber);
                                    }
                                }
                                ArrayList validDays = new ArrayList();
                                for (Object candidate : dayNumbers) {
                                    int day = ((Number) candidate).intValue();
                                    if (1 <= day && day < 8) {
                                        validDays.add(candidate);
                                    }
                                }
                                days = CollectionsKt.toSet(validDays);
                                if (days.isEmpty()) {
                                    days = CollectionsKt.toSet(new IntRange(1, 7));
                                }
                            } else {
                                days = CollectionsKt.toSet(new IntRange(1, 7));
                            }
                            WakeAlarmUtils.scheduleWeekly(mainActivity, minute, days, sound, style);
                            result.success(null);
                            return;
                        }
                        case "systemAlarmAvailable": {
                            result.success(Boolean.TRUE);
                            return;
                        }
                        case "preview": {
                            Object rawArguments = methodCall.arguments;
                            Map arguments = rawArguments instanceof Map ? (Map) rawArguments : null;
                            Object styleArg = arguments != null ? arguments.get("style") : null;
                            String style = styleArg instanceof String ? (String) styleArg : null;
                            if (style == null) {
                                style = "bell";
                            }
                            // The previous preview is stopped first, so this path never leaves two
                            // players running.
                            mainActivity.stopSound();
                            try {
                                // Only the exact style stream selects wake_stream; bell, unknown
                                // styles and the default all play wake_bell.
                                AssetFileDescriptor openRawResourceFd = mainActivity.getResources().openRawResourceFd(style.equals("stream") ? R.raw.wake_stream : R.raw.wake_bell);
                                if (openRawResourceFd != null) {
                                    MediaPlayer mediaPlayer = new MediaPlayer();
                                    mediaPlayer.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build());
                                    mediaPlayer.setDataSource(openRawResourceFd.getFileDescriptor(), openRawResourceFd.getStartOffset(), openRawResourceFd.getLength());
                                    openRawResourceFd.close();
                                    // Preview plays at a fixed 0.55 on both channels, set after
                                    // the source and before prepare.
                                    mediaPlayer.setVolume(0.55f, 0.55f);
                                    mediaPlayer.setOnErrorListener(new PlayerErrorListener());
                                    mediaPlayer.prepare();
                                    mediaPlayer.start();
                                    // Storing the player on the activity lets stopSound release it
                                    // later, and the posted runnable ends the preview after 8
                                    // seconds. Any exception while opening or preparing is
                                    // swallowed and the reply is still null.
                                    mainActivity.mediaPlayer = mediaPlayer;
                                    mainActivity.handler.postDelayed(mainActivity.stopRunnable, 8000L);
                                }
                            } catch (Exception unused9) {
                            }
                            result.success(null);
                            return;
                        }
                        case "consumePending": {
                            // Read and clear: the pending wake event is handed over once and the
                            // field is nulled, so a second call returns null until a new event is
                            // stored.
                            HashMap event = mainActivity.lastWakeEvent;
                            mainActivity.lastWakeEvent = null;
                            result.success(event);
                            return;
                        }
                        case "exactAllowed": {
                            boolean denied;
                            Object systemService = mainActivity.getSystemService("alarm");
                            AlarmManager alarmManager = systemService instanceof AlarmManager ? (AlarmManager) systemService : null;
                            // Exact alarms count as allowed before API 31, when no alarm service
                            // is found, when canScheduleExactAlarms is true, or on API 33 and up
                            // when USE_EXACT_ALARM is granted. False comes back only when all of
                            // these fail.
                            if (Build.VERSION.SDK_INT < 31 || alarmManager == null || alarmManager.canScheduleExactAlarms() || (Build.VERSION.SDK_INT >= 33 && mainActivity.checkSelfPermission("android.permission.USE_EXACT_ALARM") == PackageManager.PERMISSION_GRANTED)) {
                                denied = false;
                            } else {
                                denied = true;
                            }
                            result.success(Boolean.valueOf(!denied));
                            return;
                        }
                        case "stop": {
                            // Stops the ringing service, then removes its notification by id with
                            // errors ignored. Last, it drops the keep-screen-on flag so the
                            // display may sleep again.
                            mainActivity.stopService(new Intent(mainActivity, WakeAlarmService.class));
                            try {
                                Object systemService = mainActivity.getSystemService("notification");
                                android.app.NotificationManager notificationManager = systemService instanceof android.app.NotificationManager ? (android.app.NotificationManager) systemService : null;
                                if (notificationManager != null) {
                                    notificationManager.cancel(9399);
                                }
                            } catch (Exception unused3) {
                            }
                            mainActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            result.success(null);
                            return;
                        }
                        case "setSystemAlarm": {
                            Object rawArguments = methodCall.arguments;
                            Map arguments = rawArguments instanceof Map ? (Map) rawArguments : null;
                            Object minuteArg = arguments != null ? arguments.get("minute") : null;
                            Number minuteNumber = minuteArg instanceof Number ? (Number) minuteArg : null;
                            // -1 marks a missing or non-numeric minute and fails the range check
                            // below, so the call replies false without launching anything.
                            int minute = minuteNumber != null ? minuteNumber.intValue() : -1;
                            Object daysArg = arguments != null ? arguments.get("days") : null;
                            List daysList = daysArg instanceof List ? (List) daysArg : null;
                            List days;
                            if (daysList != null) {
                                ArrayList dayNumbers = new ArrayList();
                                for (Object element : daysList) {
                                    Number elementNumber = element instanceof Number ? (Number) element : null;
                                    Integer dayNumber = elementNumber != null ? Integer.valueOf(elementNumber.intValue()) : null;
                                    if (dayNumber != null) {
                                        dayNumbers.add(dayNumber);
                                    }
                                }
                                ArrayList validDays = new ArrayList();
                                for (Object candidate : dayNumbers) {
                                    int day = ((Number) candidate).intValue();
                                    if (1 <= day && day < 8) {
                                        validDays.add(candidate);
                                    }
                                }
                                // Unlike schedule, the filtered days stay a list, so duplicates
                                // survive into the intent.
                                days = validDays;
                            } else {
                                days = CollectionsKt.emptyList();
                            }
                            Object labelArg = arguments != null ? arguments.get("label") : null;
                            String label = labelArg instanceof String ? (String) labelArg : null;
                            if (label == null) {
                                label = "\u6b32\u96ea \u00b7 \u8d77\u5e8a\u63d0\u9192";
                            }
                            boolean started = false;
                            // minute counts from midnight, so 450 gives hour 7 and minutes 30. The
                            // intent asks the clock app to skip its own UI and to vibrate.
                            if (minute >= 0 && minute < 1440) {
                                Intent intent = new Intent("android.intent.action.SET_ALARM");
                                intent.putExtra("android.intent.extra.alarm.HOUR", minute / 60);
                                intent.putExtra("android.intent.extra.alarm.MINUTES", minute % 60);
                                intent.putExtra("android.intent.extra.alarm.MESSAGE", label);
                                intent.putExtra("android.intent.extra.alarm.SKIP_UI", true);
                                intent.putExtra("android.intent.extra.alarm.VIBRATE", true);
                                // An empty day list, whether absent or emptied by filtering, is
                                // widened to all seven days before mapping.
                                if (days.isEmpty()) {
                                    days = CollectionsKt.toList(new IntRange(1, 7));
                                }
                                Iterable<Number> iterable = days;
                                ArrayList calendarDays = new ArrayList();
                                // Monday = 1 ... Sunday = 7 mapped to Calendar day constants (Sunday = 1)
                                for (Number day : iterable) {
                                    // Days 1 to 6 become 2 to 7, and day 7 matches no case and
                                    // keeps the initial 1.
                                    int calendarDay = 1;
                                    switch (day.intValue()) {
                                        case 0:
                                            calendarDay = 1;
                                            break;
                                        case 1:
                                            calendarDay = 2;
                                            break;
                                        case 2:
                                            calendarDay = 3;
                                            break;
                                        case 3:
                                            calendarDay = 4;
                                            break;
                                        case 4:
                                            calendarDay = 5;
                                            break;
                                        case 5:
                                            calendarDay = 6;
                                            break;
                                        case 6:
                                            calendarDay = 7;
                                            break;
                                    }
                                    calendarDays.add(Integer.valueOf(calendarDay));
                                }
                                intent.putIntegerArrayListExtra("android.intent.extra.alarm.DAYS", new ArrayList<>(calendarDays));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // The app's own alarm with this label is dismissed before the
                                // hand-off, even if startActivity then fails.
                                mainActivity.dismissAlarm(label);
                                try {
                                    mainActivity.startActivity(intent);
                                    // true only means some activity accepted the intent; whether
                                    // the clock app saved the alarm is not reported.
                                    started = true;
                                } catch (Exception unused6) {
                                }
                            }
                            result.success(Boolean.valueOf(started));
                            return;
                        }
                        case "openNotificationSettings": {
                            try {
                                // Opens this app's notification settings. If that throws it tries
                                // the app details page, and if that also fails nothing happens.
                                // The reply is null in every case.
                                Intent intent = new Intent("android.settings.APP_NOTIFICATION_SETTINGS");
                                intent.putExtra("android.provider.extra.APP_PACKAGE", mainActivity.getPackageName());
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mainActivity.startActivity(intent);
                            } catch (Exception unused4) {
                                try {
                                    Intent detailsIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                                    detailsIntent.setData(Uri.parse("package:" + mainActivity.getPackageName()));
                                    detailsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    mainActivity.startActivity(detailsIntent);
                                } catch (Exception unused5) {
                                }
                            }
                            result.success(null);
                            return;
                        }
                        case "reschedule": {
                            // Rebuilds alarms from what WakeAlarmUtils keeps in preferences and
                            // replies null without reporting what was scheduled.
                            WakeAlarmUtils.rescheduleFromPrefs(mainActivity);
                            result.success(null);
                            return;
                        }
                        case "isRinging": {
                            // Reads the static flag on WakeAlarmService, so the answer reflects
                            // the service rather than anything held by this handler.
                            result.success(Boolean.valueOf(WakeAlarmService.running));
                            return;
                        }
                        default:
                            break;
                    }
                }
                result.notImplemented();
                return;
            default:
                Intrinsics.checkNotNullParameter(methodCall, "call");
                String installerMethod = methodCall.method;
                if (installerMethod != null) {
                    Context context = this.activity;
                    // Dispatch is by hash and then equals; a name whose hash matches but whose
                    // text differs falls through to notImplemented.
                    int hashCode = installerMethod.hashCode();
                    if (hashCode != -1703055564) {
                        if (hashCode != 553440171) {
                            if (hashCode == 1957569947 && installerMethod.equals("install")) {
                                String path = (String) methodCall.argument("path");
                                if (path == null) {
                                    // A missing path becomes empty, which fails the check below
                                    // and makes the reply false.
                                    path = "";
                                }
                                String requestedAuthority = (String) methodCall.argument("authority");
                                boolean installed = true;
                                File file;
                                // The file must exist and hold at least one byte; otherwise
                                // installed becomes false without any intent being sent.
                                if (path.length() != 0 && (file = new File(path)).exists() && file.length() > 0) {
                                    // Use the requested authority only if this app declares it
                                    String authority = null;
                                    if (requestedAuthority != null && !StringsKt.isBlank(requestedAuthority)) {
                                        try {
                                            // The requested authority is kept only if it exactly
                                            // equals one declared by this package's providers. A
                                            // lookup failure leaves it null, which sends the call
                                            // to the fallback.
                                            ProviderInfo[] providers = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers;
                                            if (providers != null) {
                                                for (ProviderInfo info : providers) {
                                                    if (Intrinsics.areEqual(info.authority, requestedAuthority)) {
                                                        authority = requestedAuthority;
                                                        break;
                                                    }
                                                }
                                            }
                                        } catch (Exception unused10) {
                                        }
                                    }
                                    // Otherwise fall back to the app's own FileProvider
                                    if (authority == null) {
                                        try {
                                            // Takes the first provider whose class name is exactly
                                            // FileProvider, so subclasses with other names are not
                                            // matched. When none is found the call replies false.
                                            ProviderInfo[] providers = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers;
                                            if (providers != null) {
                                                for (ProviderInfo info : providers) {
                                                    if (Intrinsics.areEqual(info.name, FileProvider.class.getName())) {
                                                        authority = info.authority;
                                                        break;
                                                    }
                                                }
                                            }
                                        } catch (Exception unused11) {
                                        }
                                        if (authority == null) {
                                            result.success(Boolean.FALSE);
                                            return;
                                        }
                                    }
                                    try {
                                        // First tries a VIEW intent with the APK MIME type and a
                                        // read grant on the content URI. If building the URI or
                                        // starting the activity throws, the same URI is tried with
                                        // INSTALL_PACKAGE.
                                        Uri uri = FileProvider.getUriForFile(context, authority, file);
                                        Intent intent = new Intent("android.intent.action.VIEW");
                                        intent.setDataAndType(uri, "application/vnd.android.package-archive");
                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        context.startActivity(intent);
                                    } catch (Exception unused12) {
                                        try {
                                            Uri uri = FileProvider.getUriForFile(context, authority, file);
                                            Intent intent = new Intent("android.intent.action.INSTALL_PACKAGE");
                                            intent.setData(uri);
                                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            context.startActivity(intent);
                                        } catch (Exception unused13) {
                                            // false only when both intents fail; true means an
                                            // installer screen was started, not that the package
                                            // was installed.
                                            installed = false;
                                        }
                                    }
                                } else {
                                    installed = false;
                                }
                                result.success(Boolean.valueOf(installed));
                                return;
                            }
                        } else if (installerMethod.equals("canInstall")) {
                            boolean canInstall = true;
                            // Below API 26 the answer is true without asking the system; from 26
                            // on it reports canRequestPackageInstalls for this app.
                            if (Build.VERSION.SDK_INT >= 26) {
                                canInstall = context.getPackageManager().canRequestPackageInstalls();
                            }
                            result.success(Boolean.valueOf(canInstall));
                            return;
                        }
                    } else if (installerMethod.equals("openInstallSettings")) {
                        // On API 26 and up this opens the unknown-sources setting for this
                        // package, and older versions do nothing. The reply is null either way,
                        // with errors swallowed.
                        if (Build.VERSION.SDK_INT >= 26) {
                            try {
                                Intent intent = new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", Uri.parse("package:" + context.getPackageName())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            } catch (Exception unused14) {
                            }
                        }
                        result.success(null);
                        return;
                    }
                }
                // Reached for a null name or any name other than install, canInstall and
                // openInstallSettings.
                result.notImplemented();
                return;
        }
    }
}
