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

public final class NativeAlarmHandler implements MethodChannel.MethodCallHandler {
    public final int kind;
    public final MainActivity activity;

    public NativeAlarmHandler(MainActivity mainActivity, int i) {
        this.kind = i;
        this.activity = mainActivity;
    }

    @Override
    public final void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        switch (this.kind) {
            case 0:
                Intrinsics.checkNotNullParameter(methodCall, "call");
                String str = methodCall.method;
                if (str != null) {
                    MainActivity mainActivity = this.activity;
                    switch (str.hashCode()) {
                        case 3443508:
                            if (!str.equals("play")) {
                                break;
                            } else {
                                BreathHaptics breathHaptics = mainActivity.haptics;
                                if (breathHaptics == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("breathHaptics");
                                    throw null;
                                }
                                Vibrator vibrator = (Vibrator) breathHaptics.vibrator;
                                Object obj = methodCall.arguments;
                                Map map = obj instanceof Map ? (Map) obj : null;
                                Map map2 = MapsKt.emptyMap();
                                if (map == null) {
                                    map = map2;
                                }
                                if (vibrator != null) {
                                    try {
                                        vibrator.cancel();
                                    } catch (Exception unused) {
                                    }
                                }
                                if (Build.VERSION.SDK_INT >= 26 && vibrator != null && vibrator.hasVibrator()) {
                                    Object obj1 = map.get("phase");
                                    String str2 = obj1 instanceof String ? (String) obj1 : null;
                                    if (str2 != null) {
                                        Object obj2 = map.get("durationMs");
                                        Number number = obj2 instanceof Number ? (Number) obj2 : null;
                                        if (number != null) {
                                            long longValue = number.longValue();
                                            if (longValue >= 80) {
                                                Object obj3 = map.get("progress");
                                                Number number2 = obj3 instanceof Number ? (Number) obj3 : null;
                                                double progress = MathUtils.clamp01(number2 != null ? number2.doubleValue() : 0.0);
                                                Object obj4 = map.get("breath");
                                                Number number3 = obj4 instanceof Number ? (Number) obj4 : null;
                                                double breath = MathUtils.clamp01(number3 != null ? number3.doubleValue() : 0.0);
                                                Object obj5 = map.get("startIntensity");
                                                Number number4 = obj5 instanceof Number ? (Number) obj5 : null;
                                                double startIntensity = MathUtils.clamp01(number4 != null ? number4.doubleValue() : 0.0d);
                                                Object obj6 = map.get("endIntensity");
                                                Number number5 = obj6 instanceof Number ? (Number) obj6 : null;
                                                double endIntensity = MathUtils.clamp01(number5 != null ? number5.doubleValue() : 0.0d);
                                                boolean hasAmplitudeControl = vibrator.hasAmplitudeControl();
                                                double d6 = 160.0d;
                                                VibrationPattern vibrationPattern;
                                                if (str2.equals("hold")) {
                                                    if (!(breath > 0.45d)) {
                                                        result.success(null);
                                                        return;
                                                    }
                                                    // Short even taps every 2.1 s while holding the breath
                                                    ArrayList arrayList = new ArrayList();
                                                    ArrayList arrayList2 = new ArrayList();
                                                    double d7 = 0.0d;
                                                    while (d6 < longValue) {
                                                        double gap = d6 - d7;
                                                        if (Double.isNaN(gap)) {
                                                            throw new IllegalArgumentException("Cannot round NaN value.");
                                                        }
                                                        long round = Math.round(gap);
                                                        if (round < 0L) {
                                                            round = 0L;
                                                        }
                                                        arrayList.add(Long.valueOf(round));
                                                        arrayList2.add(0);
                                                        arrayList.add(16L);
                                                        arrayList2.add(Integer.valueOf(BreathHaptics.toAmplitude(startIntensity, hasAmplitudeControl)));
                                                        d7 = d6 + 16L;
                                                        d6 += 2100.0d;
                                                    }
                                                    vibrationPattern = new VibrationPattern(arrayList, arrayList2);
                                                } else if (str2.equals("inhale") || str2.equals("exhale")) {
                                                    // Pulses whose strength eases from start to end intensity and whose spacing changes with the phase
                                                    ArrayList arrayList3 = new ArrayList();
                                                    ArrayList arrayList4 = new ArrayList();
                                                    boolean areEqual2 = str2.equals("inhale");
                                                    int i2 = 0;
                                                    double d7 = 0.0d;
                                                    double total = longValue;
                                                    while (d6 < total) {
                                                        double gap = d6 - d7;
                                                        if (Double.isNaN(gap)) {
                                                            throw new IllegalArgumentException("Cannot round NaN value.");
                                                        }
                                                        long coerceAtLeast = Math.round(gap);
                                                        if (coerceAtLeast < 0L) {
                                                            coerceAtLeast = 0L;
                                                        }
                                                        double clamp013 = MathUtils.clamp01(d6 / total * (1 - progress) + progress);
                                                        double d9 = (endIntensity - startIntensity) * (0.5d - Math.cos(MathUtils.clamp01(clamp013) * Math.PI) * 0.5d) + startIntensity;
                                                        double d10 = i2 % 2 == 0 ? 0.78d : 1.0d;
                                                        long j = 30;
                                                        if (areEqual2) {
                                                            j = 28;
                                                        }
                                                        arrayList3.add(Long.valueOf(coerceAtLeast));
                                                        arrayList4.add(0);
                                                        arrayList3.add(Long.valueOf(j));
                                                        arrayList4.add(Integer.valueOf(BreathHaptics.toAmplitude(d9 * d10, hasAmplitudeControl)));
                                                        d7 = d6 + j;
                                                        d6 += areEqual2 ? -43.0d * clamp013 + 95.0d : 88.0d * clamp013 + 52.0d;
                                                        i2++;
                                                    }
                                                    vibrationPattern = new VibrationPattern(arrayList3, arrayList4);
                                                } else {
                                                    result.success(null);
                                                    return;
                                                }
                                                ArrayList arrayList5 = vibrationPattern.timings;
                                                if (!arrayList5.isEmpty()) {
                                                    long[] jArr = new long[arrayList5.size()];
                                                    Iterator it = arrayList5.iterator();
                                                    int i3 = 0;
                                                    while (it.hasNext()) {
                                                        int i4 = i3 + 1;
                                                        Number number6 = (Number) it.next();
                                                        jArr[i3] = number6.longValue();
                                                        i3 = i4;
                                                    }
                                                    ArrayList arrayList6 = vibrationPattern.amplitudes;
                                                    int[] iArr = new int[arrayList6.size()];
                                                    Iterator it2 = arrayList6.iterator();
                                                    int i5 = 0;
                                                    while (it2.hasNext()) {
                                                        int i6 = i5 + 1;
                                                        Number number7 = (Number) it2.next();
                                                        iArr[i5] = number7.intValue();
                                                        i5 = i6;
                                                    }
                                                    VibrationEffect createWaveform = WaveformFactory.createWaveform(jArr, iArr);
                                                    Intrinsics.checkNotNull(createWaveform);
                                                    try {
                                                        if (Build.VERSION.SDK_INT >= 31) {
                                                            vibrator.vibrate(createWaveform, VibrationAttributesHelper.defaultAttributes());
                                                        } else {
                                                            vibrator.vibrate(createWaveform);
                                                        }
                                                    } catch (Exception unused) {
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                result.success(null);
                                return;
                            }
                        case 3540994:
                            if (str.equals("stop")) {
                                BreathHaptics breathHaptics2 = mainActivity.haptics;
                                if (breathHaptics2 != null) {
                                    try {
                                        Vibrator vibrator2 = (Vibrator) breathHaptics2.vibrator;
                                        if (vibrator2 != null) {
                                            vibrator2.cancel();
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
                            if (str.equals("isSupported")) {
                                BreathHaptics breathHaptics3 = mainActivity.haptics;
                                if (breathHaptics3 != null) {
                                    boolean supported = true;
                                    Vibrator vibrator3 = (Vibrator) breathHaptics3.vibrator;
                                    if (Build.VERSION.SDK_INT < 26 || vibrator3 == null || !vibrator3.hasVibrator()) {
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
                result.notImplemented();
                return;
            case 1:
                Intrinsics.checkNotNullParameter(methodCall, "call");
                String str3 = methodCall.method;
                if (str3 != null) {
                    MainActivity mainActivity2 = this.activity;
                    switch (str3) {
                        case "stopPreview": {
                            mainActivity2.stopSound();
                            result.success(null);
                            return;
                        }
                        case "cancel": {
                            WakeAlarmUtils.cancelAllWakeAlarms(mainActivity2);
                            result.success(null);
                            return;
                        }
                        case "fullScreenAllowed": {
                            Object systemService = mainActivity2.getSystemService("notification");
                            android.app.NotificationManager notificationManager = systemService instanceof android.app.NotificationManager ? (android.app.NotificationManager) systemService : null;
                            Boolean valueOf = Boolean.valueOf(Build.VERSION.SDK_INT < 34 || (notificationManager != null ? notificationManager.canUseFullScreenIntent() : true));
                            result.success(valueOf);
                            return;
                        }
                        case "dismissSystemAlarm": {
                            Object obj7 = methodCall.arguments;
                            Map map3 = obj7 instanceof Map ? (Map) obj7 : null;
                            Object obj8 = map3 != null ? map3.get("label") : null;
                            String str4 = obj8 instanceof String ? (String) obj8 : null;
                            if (str4 == null) {
                                str4 = "\u6b32\u96ea \u00b7 \u8d77\u5e8a\u63d0\u9192";
                            }
                            mainActivity2.dismissAlarm(str4);
                            result.success(null);
                            return;
                        }
                        case "snooze": {
                            Object obj9 = methodCall.arguments;
                            Map map4 = obj9 instanceof Map ? (Map) obj9 : null;
                            Object obj10 = map4 != null ? map4.get("minutes") : null;
                            Number number8 = obj10 instanceof Number ? (Number) obj10 : null;
                            int minutes = number8 != null ? number8.intValue() : 5;
                            // Sound stays on unless explicitly turned off
                            boolean sound = !(map4 != null ? Intrinsics.areEqual(map4.get("sound"), Boolean.FALSE) : false);
                            Object obj11 = map4 != null ? map4.get("style") : null;
                            String style = obj11 instanceof String ? (String) obj11 : null;
                            WakeAlarmUtils.scheduleAfterMinutes(mainActivity2, minutes, sound, style == null ? "bell" : style);
                            result.success(null);
                            return;
                        }
                        case "schedule": {
                            Object obj25 = methodCall.arguments;
                            Map map7 = obj25 instanceof Map ? (Map) obj25 : null;
                            Object obj26 = map7 != null ? map7.get("minute") : null;
                            Number number13 = obj26 instanceof Number ? (Number) obj26 : null;
                            int intValue7 = number13 != null ? number13.intValue() : 0;
                            boolean sound = map7 != null ? Intrinsics.areEqual(map7.get("sound"), Boolean.TRUE) : false;
                            Object obj27 = map7 != null ? map7.get("style") : null;
                            String style = obj27 instanceof String ? (String) obj27 : null;
                            if (style == null) {
                                style = "bell";
                            }
                            Object obj28 = map7 != null ? map7.get("days") : null;
                            List list = obj28 instanceof List ? (List) obj28 : null;
                            Set days;
                            if (list != null) {
                                ArrayList arrayList7 = new ArrayList();
                                for (Object obj29 : list) {
                                    Number number9 = obj29 instanceof Number ? (Number) obj29 : null;
                                    Integer valueOf2 = number9 != null ? Integer.valueOf(number9.intValue()) : null;
                                    if (valueOf2 != null) {
                                        arrayList7.add(valueOf2);
                                    }
                                }
                                ArrayList arrayList8 = new ArrayList();
                                for (Object obj30 : arrayList7) {
                                    int intValue2 = ((Number) obj30).intValue();
                                    if (1 <= intValue2 && intValue2 < 8) {
                                        arrayList8.add(obj30);
                                    }
                                }
                                days = CollectionsKt.toSet(arrayList8);
                                if (days.isEmpty()) {
                                    days = CollectionsKt.toSet(new IntRange(1, 7));
                                }
                            } else {
                                days = CollectionsKt.toSet(new IntRange(1, 7));
                            }
                            WakeAlarmUtils.scheduleWeekly(mainActivity2, intValue7, days, sound, style);
                            result.success(null);
                            return;
                        }
                        case "systemAlarmAvailable": {
                            result.success(Boolean.TRUE);
                            return;
                        }
                        case "preview": {
                            Object obj23 = methodCall.arguments;
                            Map map6 = obj23 instanceof Map ? (Map) obj23 : null;
                            Object obj24 = map6 != null ? map6.get("style") : null;
                            String str7 = obj24 instanceof String ? (String) obj24 : null;
                            if (str7 == null) {
                                str7 = "bell";
                            }
                            mainActivity2.stopSound();
                            try {
                                AssetFileDescriptor openRawResourceFd = mainActivity2.getResources().openRawResourceFd(str7.equals("stream") ? R.raw.wake_stream : R.raw.wake_bell);
                                if (openRawResourceFd != null) {
                                    MediaPlayer mediaPlayer = new MediaPlayer();
                                    mediaPlayer.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build());
                                    mediaPlayer.setDataSource(openRawResourceFd.getFileDescriptor(), openRawResourceFd.getStartOffset(), openRawResourceFd.getLength());
                                    openRawResourceFd.close();
                                    mediaPlayer.setVolume(0.55f, 0.55f);
                                    mediaPlayer.setOnErrorListener(new PlayerErrorListener());
                                    mediaPlayer.prepare();
                                    mediaPlayer.start();
                                    mainActivity2.mediaPlayer = mediaPlayer;
                                    mainActivity2.handler.postDelayed(mainActivity2.stopRunnable, 8000L);
                                }
                            } catch (Exception unused9) {
                            }
                            result.success(null);
                            return;
                        }
                        case "consumePending": {
                            HashMap hashMap = mainActivity2.lastWakeEvent;
                            mainActivity2.lastWakeEvent = null;
                            result.success(hashMap);
                            return;
                        }
                        case "exactAllowed": {
                            boolean z;
                            Object systemService4 = mainActivity2.getSystemService("alarm");
                            AlarmManager alarmManager2 = systemService4 instanceof AlarmManager ? (AlarmManager) systemService4 : null;
                            if (Build.VERSION.SDK_INT < 31 || alarmManager2 == null || alarmManager2.canScheduleExactAlarms() || (Build.VERSION.SDK_INT >= 33 && mainActivity2.checkSelfPermission("android.permission.USE_EXACT_ALARM") == PackageManager.PERMISSION_GRANTED)) {
                                z = false;
                            } else {
                                z = true;
                            }
                            result.success(Boolean.valueOf(!z));
                            return;
                        }
                        case "stop": {
                            mainActivity2.stopService(new Intent(mainActivity2, (Class<?>) WakeAlarmService.class));
                            try {
                                Object systemService2 = mainActivity2.getSystemService("notification");
                                android.app.NotificationManager notificationManager2 = systemService2 instanceof android.app.NotificationManager ? (android.app.NotificationManager) systemService2 : null;
                                if (notificationManager2 != null) {
                                    notificationManager2.cancel(9399);
                                }
                            } catch (Exception unused3) {
                            }
                            mainActivity2.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            result.success(null);
                            return;
                        }
                        case "setSystemAlarm": {
                            Object obj8 = methodCall.arguments;
                            Map map4 = obj8 instanceof Map ? (Map) obj8 : null;
                            Object obj9 = map4 != null ? map4.get("minute") : null;
                            Number number8 = obj9 instanceof Number ? (Number) obj9 : null;
                            int intValue = number8 != null ? number8.intValue() : -1;
                            Object obj10 = map4 != null ? map4.get("days") : null;
                            List list = obj10 instanceof List ? (List) obj10 : null;
                            List days;
                            if (list != null) {
                                ArrayList arrayList7 = new ArrayList();
                                for (Object obj11 : list) {
                                    Number number9 = obj11 instanceof Number ? (Number) obj11 : null;
                                    Integer valueOf2 = number9 != null ? Integer.valueOf(number9.intValue()) : null;
                                    if (valueOf2 != null) {
                                        arrayList7.add(valueOf2);
                                    }
                                }
                                ArrayList arrayList8 = new ArrayList();
                                for (Object obj12 : arrayList7) {
                                    int intValue2 = ((Number) obj12).intValue();
                                    if (1 <= intValue2 && intValue2 < 8) {
                                        arrayList8.add(obj12);
                                    }
                                }
                                days = arrayList8;
                            } else {
                                days = CollectionsKt.emptyList();
                            }
                            Object obj13 = map4 != null ? map4.get("label") : null;
                            String str5 = obj13 instanceof String ? (String) obj13 : null;
                            if (str5 == null) {
                                str5 = "\u6b32\u96ea \u00b7 \u8d77\u5e8a\u63d0\u9192";
                            }
                            boolean z2 = false;
                            if (intValue >= 0 && intValue < 1440) {
                                Intent intent3 = new Intent("android.intent.action.SET_ALARM");
                                intent3.putExtra("android.intent.extra.alarm.HOUR", intValue / 60);
                                intent3.putExtra("android.intent.extra.alarm.MINUTES", intValue % 60);
                                intent3.putExtra("android.intent.extra.alarm.MESSAGE", str5);
                                intent3.putExtra("android.intent.extra.alarm.SKIP_UI", true);
                                intent3.putExtra("android.intent.extra.alarm.VIBRATE", true);
                                if (days.isEmpty()) {
                                    days = CollectionsKt.toList(new IntRange(1, 7));
                                }
                                Iterable<Number> iterable = days;
                                ArrayList arrayList9 = new ArrayList();
                                // Monday = 1 ... Sunday = 7 mapped to Calendar day constants (Sunday = 1)
                                for (Number number10 : iterable) {
                                    int i7 = 1;
                                    switch (number10.intValue()) {
                                        case 0:
                                            i7 = 1;
                                            break;
                                        case 1:
                                            i7 = 2;
                                            break;
                                        case 2:
                                            i7 = 3;
                                            break;
                                        case 3:
                                            i7 = 4;
                                            break;
                                        case 4:
                                            i7 = 5;
                                            break;
                                        case 5:
                                            i7 = 6;
                                            break;
                                        case 6:
                                            i7 = 7;
                                            break;
                                    }
                                    arrayList9.add(Integer.valueOf(i7));
                                }
                                intent3.putIntegerArrayListExtra("android.intent.extra.alarm.DAYS", new ArrayList<>(arrayList9));
                                intent3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mainActivity2.dismissAlarm(str5);
                                try {
                                    mainActivity2.startActivity(intent3);
                                    z2 = true;
                                } catch (Exception unused6) {
                                }
                            }
                            Boolean valueOf3 = Boolean.valueOf(z2);
                            result.success(valueOf3);
                            return;
                        }
                        case "openNotificationSettings": {
                            mainActivity2.getClass();
                            try {
                                Intent intent = new Intent("android.settings.APP_NOTIFICATION_SETTINGS");
                                intent.putExtra("android.provider.extra.APP_PACKAGE", mainActivity2.getPackageName());
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mainActivity2.startActivity(intent);
                            } catch (Exception unused4) {
                                try {
                                    Intent intent2 = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                                    intent2.setData(Uri.parse("package:" + mainActivity2.getPackageName()));
                                    intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    mainActivity2.startActivity(intent2);
                                } catch (Exception unused5) {
                                }
                            }
                            result.success(null);
                            return;
                        }
                        case "reschedule": {
                            WakeAlarmUtils.rescheduleFromPrefs(mainActivity2);
                            result.success(null);
                            return;
                        }
                        case "isRinging": {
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
                String str9 = methodCall.method;
                if (str9 != null) {
                    Context context = this.activity;
                    int hashCode = str9.hashCode();
                    if (hashCode != -1703055564) {
                        if (hashCode != 553440171) {
                            if (hashCode == 1957569947 && str9.equals("install")) {
                                String str10 = (String) methodCall.argument("path");
                                if (str10 == null) {
                                    str10 = "";
                                }
                                String str11 = (String) methodCall.argument("authority");
                                boolean installed = true;
                                File file;
                                if (str10.length() != 0 && (file = new File(str10)).exists() && file.length() > 0) {
                                    // Use the requested authority only if this app declares it
                                    String authority = null;
                                    if (str11 != null && !StringsKt.isBlank(str11)) {
                                        try {
                                            ProviderInfo[] providers = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers;
                                            if (providers != null) {
                                                for (ProviderInfo info : providers) {
                                                    if (Intrinsics.areEqual(info.authority, str11)) {
                                                        authority = str11;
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
                                            installed = false;
                                        }
                                    }
                                } else {
                                    installed = false;
                                }
                                result.success(Boolean.valueOf(installed));
                                return;
                            }
                        } else if (str9.equals("canInstall")) {
                            boolean th = true;
                            if (Build.VERSION.SDK_INT >= 26) {
                                th = context.getPackageManager().canRequestPackageInstalls();
                            }
                            result.success(Boolean.valueOf(th));
                            return;
                        }
                    } else if (str9.equals("openInstallSettings")) {
                        if (Build.VERSION.SDK_INT >= 26) {
                            try {
                                Intent addFlags = new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", Uri.parse("package:" + context.getPackageName())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(addFlags);
                            } catch (Exception unused14) {
                            }
                        }
                        result.success(null);
                        return;
                    }
                }
                result.notImplemented();
                return;
        }
    }
}
