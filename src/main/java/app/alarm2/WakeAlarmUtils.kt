/*
 * Schedules weekly and snooze wake alarms through AlarmManager, and bundles unrelated helpers for
 * media parsing, coroutines, JSON, deep equality and hashing, files, tooltips and ASCII text.
 * rescheduleFromPrefs reads the stored sleep settings and either cancels every wake alarm or hands
 * the parsed values to scheduleWeekly. scheduleWeekly cancels every weekly alarm and then sets
 * four occurrences per chosen weekday; scheduleAfterMinutes sets a single snooze alarm. Weekly and
 * snooze alarms are told apart only by fixed PendingIntent request codes, so any scheduling and
 * cancelling code must keep to those codes. The audioManager field is the only cached state the
 * helpers share, and getAudioManager guards it with the companion lock.
 */
package app.alarm2

import androidx.datastore.preferences.protobuf.ByteString
import androidx.media3.common.C
import androidx.media3.common.Metadata
import androidx.media3.common.util.BackgroundExecutor
import androidx.media3.common.util.ConditionVariable
import androidx.media3.common.util.ParsableByteArray
import androidx.media3.exoplayer.trackselection.ExoTrackSelection
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy
import androidx.media3.extractor.metadata.MetadataInputBuffer

import com.google.common.base.Preconditions

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.res.Resources
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Looper
import android.os.Process
import android.os.StrictMode
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import android.view.View

import com.galnoren.galnoren_client.MainActivity
import com.galnoren.galnoren_client.WakeAlarmReceiver

import coroutines.CompletedExceptionally
import coroutines.JobStates
import coroutines.ScopeCoroutine

import datastore.InitializerApi
import datastore.UpdateBlock

import tooltip.TooltipHandler

import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.lang.reflect.Constructor
import java.lang.reflect.Field
import java.lang.reflect.Method
import java.nio.ByteBuffer
import java.nio.MappedByteBuffer
import java.nio.channels.FileChannel
import java.util.Calendar

import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

import org.json.JSONArray
import org.json.JSONObject

import runtime.ReflectSdkVersion
import runtime.ReflectThrowable

/**
 * Subclasses supply class and reflection lookups, metadata decoding from a buffer and a lenient
 * switch; the base class adds a buffer check before decoding and a no-op state callback.
 */
abstract class WakeAlarmUtils {
    open fun onStateChanged(enabled: Boolean) {}

    abstract fun supportsClass(cls: Class<*>): Boolean

    /**
     * Throws IllegalArgumentException unless the buffer starts at position 0 and is backed by an
     * array with offset 0, so createFromBuffer can index the backing array directly from byte 0; a
     * null data buffer throws NullPointerException.
     */
    open fun parseFromBuffer(chunk: MetadataInputBuffer): Metadata {
        val byteBuffer = chunk.data!!
        Preconditions.checkArgument(byteBuffer.position() == 0 && byteBuffer.hasArray() && byteBuffer.arrayOffset() == 0)
        return createFromBuffer(chunk, byteBuffer)
    }

    abstract fun createFromBuffer(chunk: MetadataInputBuffer, byteBuffer: ByteBuffer): Metadata

    abstract fun getConstructorFor(cls: Class<*>): Constructor<*>

    abstract fun getFieldNames(cls: Class<*>): Array<String>

    abstract fun findAccessorMethod(cls: Class<*>, field: Field): Method

    abstract fun setLenient(lenient: Boolean)

    companion object {
        @JvmField
        var audioManager: AudioManager? = null

        @JvmField
        var cachedFlag: Boolean? = null

        // Folds a 64-bit value into 32 bits by XOR-ing its high half into its low half; for
        // example 0x1_00000002 gives 2 xor 1 = 3.
        fun longHash(value: Long): Int =
            (value xor (value ushr 32)).toInt()

        // Reads a boolean from the application's manifest meta-data; a missing package entry,
        // missing meta-data or missing key all give false.
        fun isContentSizingEnabled(context: Context): Boolean {
            var enabled = false
            val appContext = context.applicationContext
            val pm: PackageManager = appContext.packageManager
            var ai: ApplicationInfo? = null
            try {
                ai = pm.getApplicationInfo(appContext.packageName, PackageManager.GET_META_DATA)
            } catch (e: PackageManager.NameNotFoundException) {
                Log.e("ContentSizingFlag", "Could not get metadata")
            }
            if (ai?.metaData != null) {
                enabled = ai.metaData.getBoolean(
                    "io.flutter.embedding.android.EnableContentSizing", false
                )
            }
            return enabled
        }

        // Maps the whole file read-only; a null descriptor or any IOException gives null, and the
        // mapping stays usable after the descriptor and stream are closed.
        fun mapReadOnly(context: Context, uri: Uri): MappedByteBuffer? {
            val contentResolver = context.contentResolver
            return try {
                contentResolver.openFileDescriptor(uri, "r", null).use { descriptor ->
                    if (descriptor == null) return null
                    FileInputStream(descriptor.fileDescriptor).use { stream ->
                        val channel = stream.channel
                        val size = channel.size()
                        channel.map(FileChannel.MapMode.READ_ONLY, 0L, size)
                    }
                }
            } catch (e: IOException) {
                null
            }
        }

        // Reads a 33-bit clock base from the adaptation field of a transport stream packet, or
        // returns C.TIME_UNSET whenever a check fails; at least 5 bytes must remain after
        // startOfPacket.
        fun readTimestamp(source: ParsableByteArray, startOfPacket: Int, pcrPid: Int): Long {
            source.setPosition(startOfPacket)
            if (source.bytesLeft() < 5) return C.TIME_UNSET
            
            val flags = source.readInt()
            // A set 0x00800000 bit in the four header bytes marks the packet as unusable, so no
            // timestamp is read.
            if (flags and 0x00800000 != 0) return C.TIME_UNSET
            // Bits 8–20 must equal `pcrPid`. For example, flags 0x00012300 gives (0x12300 and
            // 0x1FFF00) shr 8 = 0x123 = 291.
            val pidFromStream = (flags and 0x001FFF00) shr 8
            if (pidFromStream != pcrPid) return C.TIME_UNSET
            
            // The && chain short-circuits, so each byte is consumed only once the checks before it
            // pass: 0x20 means an adaptation field follows, its length byte must be at least 7, 7
            // bytes must remain, and the next byte must carry the 0x10 flag.
            if (flags and 0x20 != 0 && source.readUnsignedByte() >= 7 && source.bytesLeft() >= 7 && source.readUnsignedByte() and 0x10 == 16) {
                val bytes = ByteArray(6)
                source.readBytes(bytes, 0, 6)
                // The 33-bit base spans the first 4 bytes and the top bit of the fifth; for
                // example bytes 00 00 00 01 80 give (1 shl 1) or (0x80 shr 7) = 3.
                return ((bytes[0].toLong() and 255L) shl 25) or
                        ((bytes[1].toLong() and 255L) shl 17) or
                        ((bytes[2].toLong() and 255L) shl 9) or
                        ((bytes[3].toLong() and 255L) shl 1) or
                        ((bytes[4].toLong() and 255L) shr 7)
            }
            return C.TIME_UNSET
        }

        // Shifts only 'a'..'z' down by 32, so non-ASCII letters stay as they are, unlike
        // String.uppercase; "ab-ß" gives "AB-ß".
        fun toAsciiUpperCase(string: String): String {
            return buildString {
                string.forEach {
                    append(if (it in 'a'..'z') it - 32 else it)
                }
            }
        }

        // Runs block with coroutine as its continuation and turns a thrown exception into a
        // CompletedExceptionally value. The COROUTINE_SUSPENDED marker is returned when the block
        // suspends or when completion must wait for children; otherwise an exceptional state is
        // rethrown and a normal one is unboxed.
        fun runSuspending(
            coroutine: ScopeCoroutine,
            receiver: ScopeCoroutine,
            block: Function2<Any?, Any?, Any?>
        ): Any? {
            val result: Any? = try {
                block.invoke(receiver, coroutine)
            } catch (e: Throwable) {
                CompletedExceptionally(e, false)
            }
            if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
            val state = coroutine.makeCompletingOnce(result)
            if (state === JobStates.COMPLETING_WAITING_CHILDREN) return COROUTINE_SUSPENDED
            if (state is CompletedExceptionally) throw state.cause
            return JobStates.unboxState(state)
        }

        // Returns an immutable list of size one; a null element is allowed.
        fun singletonList(element: Any?): List<Any?> = java.util.Collections.singletonList(element)

        // Throws when a rounding step lost precision but exact rounding was required.
        fun checkRoundingNecessary(isExact: Boolean) {
            if (!isExact) {
                throw ArithmeticException("mode was UNNECESSARY, but rounding was necessary")
            }
        }

        // Disables every weekly alarm when the system-clock preference is on or wakeEnabled is
        // false, does nothing when no settings string is stored, and otherwise reschedules from
        // the JSON settings. Malformed JSON or any other exception is logged and leaves the
        // current alarms as they are.
        @JvmStatic
        fun rescheduleFromPrefs(context: Context) {
            try {
                val prefs = context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
                val useSystemClock = prefs.getBoolean("flutter.wake_system_clock_v1", false)
                if (useSystemClock) {
                    cancelAllWakeAlarms(context)
                    return
                }
                val sleepSettingsRaw = prefs.getString("flutter.sleep_settings_v1", null) ?: return
                val settings = JSONObject(sleepSettingsRaw)
                if (!settings.optBoolean("wakeEnabled", false)) {
                    cancelAllWakeAlarms(context)
                    return
                }
                // A missing value defaults to 420, which is 07:00; values are clamped to 0..1439
                // so the hour and minute derived later stay within one day.
                val wakeMinutes =
                    settings.optInt("wakeMinutes", 7 * 60).coerceIn(0, 24 * 60 - 1)
                val wakeDaysArr = settings.optJSONArray("wakeDays")
                val days = mutableSetOf<Int>()
                if (wakeDaysArr != null) {
                    for (i in 0 until wakeDaysArr.length()) {
                        days += wakeDaysArr.optInt(i)
                    }
                }
                // An absent or empty wakeDays array means every day from 1 to 7.
                val daySet = if (days.isEmpty()) (1..7).toSet() else days
                scheduleWeekly(
                    context = context,
                    minutes = wakeMinutes,
                    days = daySet,
                    soundOn = settings.optBoolean("wakeSound", true),
                    style = settings.optString("wakeSoundStyle", "bell").let { raw ->
                        if (raw == "stream") "stream" else "bell"
                    }
                )
            } catch (e: Exception) {
                Log.w("WakeAlarm", "rescheduleFromPrefs failed", e)
            }
        }

        // Replaces all weekly alarms: it cancels every one first, then sets four future
        // occurrences for each valid day, so the alarm set after a call matches its arguments
        // only.
        @JvmStatic
        fun scheduleWeekly(
            context: Context,
            minutes: Int,
            days: Set<Int>,
            soundOn: Boolean,
            style: String
        ) {
            cancelAllWakeAlarms(context)
            val am = context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager ?: return
            // Out-of-range days are dropped and an empty result falls back to all seven days;
            // duplicates cannot occur because days is a Set.
            val daySet = days.filterTo(mutableListOf()) { it in 1..7 }.let { if (it.isEmpty()) (1..7).toList() else it }
            val showIntent = getMainActivityIntent(context, 9410)

            for (day in daySet) {
                // Days run from 1 = Monday to 7 = Sunday.
                val calDay = when (day) {
                    1 -> Calendar.MONDAY
                    2 -> Calendar.TUESDAY
                    3 -> Calendar.WEDNESDAY
                    4 -> Calendar.THURSDAY
                    5 -> Calendar.FRIDAY
                    6 -> Calendar.SATURDAY
                    else -> Calendar.SUNDAY
                }
                // Sets the next four occurrences of this weekday, one alarm for each week.
                for (week in 0 until 4) {
                    val cal = Calendar.getInstance()
                    cal.set(Calendar.HOUR_OF_DAY, (minutes / 60).coerceIn(0, 23))
                    cal.set(Calendar.MINUTE, (minutes % 60).coerceIn(0, 59))
                    cal.set(Calendar.SECOND, 0)
                    cal.set(Calendar.MILLISECOND, 0)
                    // Counts down to the week-th matching day from today.
                    var count = week.coerceAtLeast(0)
                    // count-- runs only when the weekday matches and the time lies in the future,
                    // so each such day uses up one step. For example, on a Wednesday at 06:00 with
                    // an alarm at 07:00 on Wednesday, week 0 lands on today at 07:00 and week 1 on
                    // next Wednesday. If 07:00 has already passed, week 0 lands on next Wednesday.
                    while (!(cal.get(Calendar.DAY_OF_WEEK) == calDay && cal.timeInMillis > System.currentTimeMillis() && count-- == 0)) {
                        cal.add(Calendar.DAY_OF_MONTH, 1)
                    }
                    // Gives each day and week its own code, from 9320 for Monday week 0 to 9383
                    // for Sunday week 3; day 3 week 2 gives 9342. cancelAllWakeAlarms rebuilds
                    // exactly these codes.
                    val requestCode = 9310 + day * 10 + week
                    val alarm = buildWakeIntent(context, requestCode, minutes, soundOn, style, false)
                    setAlarmClock(am, cal.timeInMillis, alarm, showIntent)
                }
            }
        }

        @JvmStatic
        fun scheduleAfterMinutes(
            context: Context,
            minutes: Int,
            soundOn: Boolean,
            style: String
        ) {
            // Replaces only the earlier snooze alarm (code 9399) and its show intent (code 9499);
            // weekly alarms are left as they are.
            val am = context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager ?: return
            // Extras are not part of PendingIntent matching, so placeholder extras still match and
            // cancel the stored snooze intent.
            val old = buildWakeIntent(context, 9399, 0, false, "bell", true)
            am.cancel(old)
            old.cancel()
            am.cancel(getMainActivityIntent(context, 9499))
            getMainActivityIntent(context, 9499).cancel()

            // Zero or negative delays are raised to one minute.
            val safeMinutes = minutes.coerceAtLeast(1)
            val cal = Calendar.getInstance()
            val triggerAtMillis = cal.timeInMillis + safeMinutes * 60_000L
            // The minute of day at which the alarm fires, wrapped past midnight; at 23:50 with a
            // 15 minute delay, (1430 + 15) % 1440 = 5.
            val nominalMinutes = (cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE) + safeMinutes) % (24 * 60)
            val alarm = buildWakeIntent(context, 9399, nominalMinutes, soundOn, style, true)
            val showIntent = getMainActivityIntent(context, 9499)
            setAlarmClock(am, triggerAtMillis, alarm, showIntent)
        }

        // Cancels all 28 weekly codes and their shared show intent, both in AlarmManager and as
        // PendingIntents; the snooze alarm is not touched.
        @JvmStatic
        fun cancelAllWakeAlarms(context: Context) {
            val am = context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager ?: return
            for (day in 1..7) {
                for (week in 0 until 4) {
                    // Codes and intent shape must match scheduleWeekly exactly, or the matching
                    // would fail and the alarm would stay set.
                    val pi = buildWakeIntent(context, 9310 + day * 10 + week, 0, false, "bell", false)
                    am.cancel(pi)
                    pi.cancel()
                }
            }
            am.cancel(getMainActivityIntent(context, 9410))
            getMainActivityIntent(context, 9410).cancel()
        }

        // Builds the broadcast that fires the alarm; the request code sets its identity, and
        // FLAG_UPDATE_CURRENT swaps in the new extras when one with the same code already exists.
        fun buildWakeIntent(
            context: Context,
            requestCode: Int,
            minutes: Int,
            soundOn: Boolean,
            style: String,
            snooze: Boolean
        ): PendingIntent {
            val intent = Intent(context, WakeAlarmReceiver::class.java).apply {
                action = "com.galnoren.wake.ALARM"
                putExtra("wake_alarm", true)
                putExtra("wake_sound", soundOn)
                putExtra("wake_minute", minutes)
                // Any style other than "stream" is stored as "bell", so the receiver sees only
                // these two values.
                putExtra("wake_style", if (style == "stream") "stream" else "bell")
                putExtra("wake_snooze", snooze)
            }
            return PendingIntent.getBroadcast(
                context,
                requestCode,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        }

        // Builds the activity intent that AlarmClockInfo exposes as the way to show the alarm; it
        // brings an existing MainActivity to the top rather than stacking a new one.
        fun getMainActivityIntent(context: Context, requestCode: Int): PendingIntent {
            val intent = Intent(context, MainActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or
                        Intent.FLAG_ACTIVITY_SINGLE_TOP or
                        Intent.FLAG_ACTIVITY_NEW_TASK
            }
            return PendingIntent.getActivity(
                context,
                requestCode,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        }

        // Tries an exact alarm clock first; on SecurityException or any other failure it logs and
        // falls back to setAndAllowWhileIdle, and a failure of that too is ignored silently.
        fun setAlarmClock(
            am: AlarmManager,
            triggerAtMillis: Long,
            wakeIntent: PendingIntent,
            showIntent: PendingIntent
        ) {
            try {
                am.setAlarmClock(
                    AlarmManager.AlarmClockInfo(triggerAtMillis, showIntent),
                    wakeIntent
                )
                return
            } catch (e: SecurityException) {
                Log.w("WakeAlarm", "setAlarmClock denied (no exact alarm permission)", e)
            } catch (e: Exception) {
                Log.w("WakeAlarm", "setAlarmClock failed", e)
            }
            // Best-effort wake-up alarm when the alarm clock could not be set.
            try {
                am.setAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP,
                    triggerAtMillis,
                    wakeIntent
                )
            } catch (_: Exception) {
            }
        }

        // On API 26 and above the view's own tooltip is used. Below that, a pending tooltip
        // anchored to this view is cleared first. An empty message then hides an active tooltip on
        // the view and removes the long-click and hover listeners. A non-empty message creates a
        // new TooltipHandler, whose reference is not kept here.
        fun setTooltipText(
            message: CharSequence?,
            view: View
        ) {
            if (Build.VERSION.SDK_INT >= 26) {
                view.tooltipText = message
                return
            }
            TooltipHandler.pendingHandler?.let { existingTooltip ->
                if (existingTooltip.anchor == view) {
                    TooltipHandler.setPendingHandler(null)
                }
            }
            if (TextUtils.isEmpty(message)) {
                TooltipHandler.activeHandler?.let { tooltip ->
                    if (tooltip.anchor == view) {
                        tooltip.hide()
                    }
                }
                view.setOnLongClickListener(null)
                view.isLongClickable = false
                view.setOnHoverListener(null)
            } else {
                TooltipHandler(message, view)
            }
        }

        // Sums the lengths as Long so an overflow can be detected; two arrays of 2^30 elements
        // each total 2^31, which toInt turns negative, and checkArgument then throws.
        fun concatLongArrays(
            vararg arrays: LongArray
        ): LongArray {
            var total = 0L
            for (array in arrays) {
                total += array.size.toLong()
            }
            val size = total.toInt()
            Preconditions.checkArgument(total == size.toLong(), "the total number of elements (%s) in the arrays must fit in an int", total)
            val result = LongArray(size)
            var offset = 0
            for (array in arrays) {
                System.arraycopy(array, 0, result, offset, array.size)
                offset += array.size
            }
            return result
        }

        // Throws IllegalArgumentException with the name and value; zero is allowed.
        fun checkNonNegative(
            n: Long,
            name: String
        ) {
            if (n < 0L) {
                throw IllegalArgumentException("$name ($n) must be >= 0".toString())
            }
        }

        // Overwrites target with the remaining stream contents in 1 KB chunks and returns false on
        // IOException. Disk writes are allowed under StrictMode for the copy, and the thread
        // policy is restored in finally. The output is closed here, but the input stream belongs
        // to the caller.
        fun copyStreamToFile(
            target: File,
            stream: InputStream
        ): Boolean {
            val oldPolicy = StrictMode.allowThreadDiskWrites()
            var output: FileOutputStream? = null
            try {
                output = FileOutputStream(target, false)
                val buffer = ByteArray(1024)
                var read = 0
                while (stream.read(buffer).also {
                        read = it
                    } != -1) {
                    output.write(buffer, 0, read)
                }
                return true
            } catch (e: IOException) {
                Log.e("TypefaceCompatUtil", "Error copying resource contents to temp file: " + e.message)
                return false
            } finally {
                closeQuietly(output)
                StrictMode.setThreadPolicy(oldPolicy)
            }
        }

        // Owns the resource stream and closes it even when the copy throws; a missing resource id
        // throws out of openRawResource before the copy begins.
        fun copyRawResource(
            output: File,
            resources: Resources,
            resId: Int
        ): Boolean {
            var stream: InputStream? = null
            try {
                stream = resources.openRawResource(resId)
                return copyStreamToFile(output, stream)
            } finally {
                closeQuietly(stream)
            }
        }
        
        // Equality that recurses into arrays, lists and maps and compares floating-point values
        // with 0.0 and -0.0 treated as equal and NaN equal to NaN. deepHashCode follows the same
        // rules, so the pair stays consistent for approximate keys.
        fun deepEqualsApprox(obj1: Any?, obj2: Any?): Boolean {
            if (obj1 === obj2) return true
            if (obj1 == null || obj2 == null) return false

            // Arrays
            if (obj1 is ByteArray && obj2 is ByteArray) return obj1.contentEquals(obj2)
            if (obj1 is IntArray && obj2 is IntArray) return obj1.contentEquals(obj2)
            if (obj1 is LongArray && obj2 is LongArray) return obj1.contentEquals(obj2)
            if (obj1 is DoubleArray && obj2 is DoubleArray) return obj1.size == obj2.size && obj1.indices.all { doubleEquals(obj1[it], obj2[it]) }
            if (obj1 is FloatArray && obj2 is FloatArray) return obj1.size == obj2.size && obj1.indices.all { floatEquals(obj1[it], obj2[it]) }

            if (obj1 is Array<*> && obj2 is Array<*>) {
                return obj1.size == obj2.size && obj1.indices.all { deepEqualsApprox(obj1[it], obj2[it]) }
            }

            // Collections
            if (obj1 is List<*> && obj2 is List<*>) {
                return obj1.size == obj2.size && obj1.indices.all { deepEqualsApprox(obj1[it], obj2[it]) }
            }

            // Maps: each key is matched against the other map's keys with the same comparison
            if (obj1 is Map<*, *> && obj2 is Map<*, *>) {
                if (obj1.size != obj2.size) return false
                for ((k1, v1) in obj1) {
                    // Keys are matched by the same approximate rule, not by hash lookup, so each
                    // entry scans all of obj2: quadratic in map size.
                    val match = obj2.entries.find { deepEqualsApprox(k1, it.key) }
                    if (match == null || !deepEqualsApprox(v1, match.value)) {
                        return false
                    }
                }
                return true
            }

            // Boxed floating-point values
            if (obj1 is Double && obj2 is Double) return doubleEquals(obj1, obj2)
            if (obj1 is Float && obj2 is Float) return floatEquals(obj1, obj2)

            // Fallback to plain equality
            return obj1 == obj2
        }

        // Only -0.0 compares equal to 0.0, so both are normalized to +0.0 before comparing; NaN is
        // then equal only to NaN.
        fun doubleEquals(a: Double, b: Double): Boolean {
            val norm_a = if (a == 0.0) 0.0 else a
            val norm_b = if (b == 0.0) 0.0 else b
            return norm_a == norm_b || (norm_a.isNaN() && norm_b.isNaN())
        }

        fun floatEquals(a: Float, b: Float): Boolean {
            val norm_a = if (a == 0f) 0f else a
            val norm_b = if (b == 0f) 0f else b
            return norm_a == norm_b || (norm_a.isNaN() && norm_b.isNaN())
        }

        // Recurses through arrays, lists and map values. Primitive arrays use contentEquals, under
        // which NaN equals NaN but 0.0 differs from -0.0. Map keys are looked up with their own
        // equals and hashCode.
        fun deepEqualsPlain(obj1: Any?, obj2: Any?): Boolean {
            if (obj1 is ByteArray && obj2 is ByteArray) {
                return obj1.contentEquals(obj2)
            }
            if (obj1 is IntArray && obj2 is IntArray) {
                return obj1.contentEquals(obj2)
            }
            if (obj1 is LongArray && obj2 is LongArray) {
                return obj1.contentEquals(obj2)
            }
            if (obj1 is DoubleArray && obj2 is DoubleArray) {
                return obj1.contentEquals(obj2)
            }
            if (obj1 is Array<*> && obj2 is Array<*>) {
                if (obj1.size != obj2.size) return false
                for (i in obj1.indices) {
                    if (!deepEqualsPlain(obj1[i], obj2[i])) return false
                }
                return true
            }
            if (obj1 is List<*> && obj2 is List<*>) {
                if (obj1.size != obj2.size) return false
                for (i in obj1.indices) {
                    if (!deepEqualsPlain(obj1[i], obj2[i])) return false
                }
                return true
            }
            if (obj1 is Map<*, *> && obj2 is Map<*, *>) {
                if (obj1.size != obj2.size) return false
                for ((key, value1) in obj1) {
                    if (!obj2.containsKey(key)) return false
                    val value2 = obj2[key]
                    if (!deepEqualsPlain(value1, value2)) return false
                }
                return true
            }
            return obj1 == obj2
        }

        // Follows the same comparison rules as deepEqualsPlain.
        fun deepEqualsSimple(obj1: Any?, obj2: Any?): Boolean {
            if (obj1 is ByteArray && obj2 is ByteArray) {
                return obj1.contentEquals(obj2)
            }
            if (obj1 is IntArray && obj2 is IntArray) {
                return obj1.contentEquals(obj2)
            }
            if (obj1 is LongArray && obj2 is LongArray) {
                return obj1.contentEquals(obj2)
            }
            if (obj1 is DoubleArray && obj2 is DoubleArray) {
                return obj1.contentEquals(obj2)
            }
            if (obj1 is Array<*> && obj2 is Array<*>) {
                if (obj1.size != obj2.size) return false
                for (i in obj1.indices) {
                    if (!deepEqualsSimple(obj1[i], obj2[i])) return false
                }
                return true
            }
            if (obj1 is List<*> && obj2 is List<*>) {
                if (obj1.size != obj2.size) return false
                for (i in obj1.indices) {
                    if (!deepEqualsSimple(obj1[i], obj2[i])) return false
                }
                return true
            }
            if (obj1 is Map<*, *> && obj2 is Map<*, *>) {
                if (obj1.size != obj2.size) return false
                for ((key, value1) in obj1) {
                    if (!obj2.containsKey(key)) return false
                    if (!deepEqualsSimple(value1, obj2[key])) return false
                }
                return true
            }
            return obj1 == obj2
        }

        // Counts tracks excluded at this moment and reports one location with none excluded, plus
        // the track totals, for the load error policy.
        fun createFallbackOptions(trackSelection: ExoTrackSelection): LoadErrorHandlingPolicy.FallbackOptions {
            val realtime = SystemClock.elapsedRealtime()
            val n = trackSelection.length()
            var count = 0
            for (i in 0 until n) {
                if (trackSelection.isTrackExcluded(i, realtime)) {
                    count++
                }
            }
            return LoadErrorHandlingPolicy.FallbackOptions(1, 0, n, count)
        }

        // Compares strings ignoring case for ASCII letters only; strings of different lengths are
        // never equal.
        fun equalsIgnoreAsciiCase(
            first: String,
            second: String
        ): Boolean {
            val length = first.length
            if (first === second) {
                return true
            }
            if (length != second.length) {
                return false
            }
            for (i in 0 until length) {
                val char1 = first[i]
                val char2 = second[i]
                if (char1 != char2) {
                    // Offset from 'a' after folding to lower case; only letters may differ by case.
                    val folded = ((char1.code or 0x20) - 97).toChar()
                    // Letters fold to offsets 0..25; any other character either wraps to a large
                    // value or falls outside 0..25, so 'A' matches 'a' but '@' does not match '`'.
                    if (folded >= '\u001a' || folded != ((char2.code or 0x20) - 97).toChar()) {
                        return false
                    }
                }
            }
            return true
        }

        // Turns Kotlin and Java values into org.json values. Null becomes JSONObject.NULL.
        // Collections, arrays and maps are converted recursively, and primitives and strings pass
        // through. Other java.* objects become their toString, and anything else becomes null.
        // listOf(1, null) gives [1, null].
        fun toJsonValue(value: Any?): Any? {
            if (value == null) return JSONObject.NULL
            if (value is JSONObject || value is JSONArray) return value
            if (value == JSONObject.NULL) return value
            return try {
                when {
                    value is Collection<*> -> JSONArray().apply { value.forEach { put(toJsonValue(it)) } }
                    value.javaClass.isArray -> {
                        val jsonArray = JSONArray()
                        for (i in 0 until java.lang.reflect.Array.getLength(value)) {
                            jsonArray.put(toJsonValue(java.lang.reflect.Array.get(value, i)))
                        }
                        jsonArray
                    }
                    value is Map<*, *> -> JSONObject().apply {
                        for ((k1, v1) in value) {
                            // A non-String key throws ClassCastException, which the catch below
                            // turns into a null result for the whole map.
                            this.put(k1 as String, toJsonValue(v1))
                        }
                    }
                    (value is Boolean) ||
                    (value is Byte) ||
                    (value is Char) ||
                    (value is Double) ||
                    (value is Float) ||
                    (value is Int) ||
                    (value is Long) ||
                    (value is Short) -> value
                    value is String -> value
                    value.javaClass.getPackage().name.startsWith("java.") -> value.toString()
                    else -> null
                }
            } catch (e: Exception) {
                null
            }
        }

        // Hash that matches deepEqualsApprox: -0.0 hashes like 0.0, and doubleToLongBits maps
        // every NaN to one bit pattern. An empty list or array gives 1, an empty map 0.
        fun deepHashCode(
            obj: Any?
        ): Int {
            var i = 0
            if (obj == null) return i

            when {
                obj is ByteArray -> return obj.contentHashCode()
                obj is IntArray -> return obj.contentHashCode()
                obj is LongArray -> return obj.contentHashCode()
                obj is DoubleArray -> {
                    var x = 1
                    for (value in obj) {
                        val v = if (value == 0.0) 0.0 else value
                        val j = java.lang.Double.doubleToLongBits(v)
                        x = x * 31 + (j xor (j ushr 32)).toInt()
                    }
                    return x
                }
                obj is FloatArray -> {
                    var x = 1
                    for (value in obj) {
                        val v = if (value == 0f) 0f else value
                        x = x * 31 + java.lang.Float.floatToIntBits(v)
                    }
                    return x
                }
                obj is Array<*> -> {
                    var x = 1
                    for (e in obj) {
                        x = x * 31 + deepHashCode(e)
                    }
                    return x
                }
                obj is List<*> -> {
                    var x = 1
                    for (e in obj) {
                        x = x * 31 + deepHashCode(e)
                    }
                    return x
                }
                obj is Map<*, *> -> {
                    for ((key, value) in obj) {
                        // xor binds looser than *, so each entry adds (keyHash * 31) xor
                        // valueHash; the sum does not depend on iteration order.
                        i += deepHashCode(key) * 31 xor deepHashCode(value)
                    }
                    return i
                }
                obj is Double -> {
                    val v = if (obj == 0.0) 0.0 else obj
                    val j = java.lang.Double.doubleToLongBits(v)
                    return (j xor (j ushr 32)).toInt()
                }
                obj is Float -> {
                    val f = if (obj == 0f) 0f else obj
                    return java.lang.Float.floatToIntBits(f)
                }
                else -> return obj.hashCode()
            }
        }
        
        // Synchronized on the companion, so only one thread at a time reads or fills the
        // audioManager field.
        @Synchronized
        fun getAudioManager(
            context: Context
        ): AudioManager {
            val applicationContext = context.applicationContext
            if (applicationContext != null) {
                audioManager = null
            }
            var cached = audioManager
            if (cached == null) {
                // Only a thread with a looper that is not the main looper takes the background
                // path; the main thread and threads without a looper call getSystemService
                // directly.
                if (Looper.myLooper() != null && Looper.myLooper() !== Looper.getMainLooper()) {
                    // Load the manager on a background thread and wait for it.
                    val condition = ConditionVariable()
                    BackgroundExecutor.get().execute(
                        AudioManagerLoader(
                            applicationContext,
                            condition
                        )
                    )
                    // Blocks until the loader opens the condition; the value is read back from
                    // audioManager, so the loader must store it there first.
                    condition.block()
                    cached = audioManager
                } else {
                    cached = applicationContext.getSystemService("audio") as AudioManager
                    audioManager = cached
                }
            }
            return cached!!
        }

        // Lets initializer fill arrayList through an UpdateBlock and then runs each collected
        // entry as a suspend function. Every entry runs even after a failure; the first throwable
        // is rethrown at the end with later ones attached as suppressed.
        suspend fun forEachSuspending(
            items: List<Any?>,
            initializer: InitializerApi
        ) {
            val arrayList = ArrayList<Any?>()
            initializer.updateData(UpdateBlock(items, arrayList, null))
            var ex: Throwable? = null
            for (obj in arrayList) {
                try {
                    @Suppress("UNCHECKED_CAST")
                    (obj as suspend () -> Unit).invoke()
                } catch (e: Throwable) {
                    if (ex == null) {
                        ex = e
                    } else {
                        addSuppressedSafe(ex, e)
                    }
                }
            }
            if (ex != null) throw ex
        }

        // Throwable.addSuppressed rejects self-suppression, so identical throwables are skipped;
        // below API 19 a reflective method is used, and nothing happens when it is absent.
        fun addSuppressedSafe(first: Throwable, second: Throwable) {
            if (first !== second) {
                val sdkInt = ReflectSdkVersion.sdkVersion
                if (sdkInt != null && sdkInt is Int && sdkInt < 19) {
                    ReflectThrowable.addSuppressed?.invoke(first, second)
                } else {
                    first.addSuppressed(second)
                }
            }
        }

        // Names the file after the process and thread ids and tries suffixes 0 to 99.
        // createNewFile succeeds only for a file that did not exist, so two threads cannot get the
        // same file. Null means no cache directory or no free name.
        fun createTempFontFile(context: Context): File? {
            val cacheDir = context.cacheDir ?: return null
            val prefix = ".font${Process.myPid()}-${Process.myTid()}-"
            for (i in 0 until 100) {
                val file = File(cacheDir, "$prefix$i")
                try {
                    if (file.createNewFile()) return file
                } catch (_: IOException) {
                }
            }
            return null
        }

        // Only IOException is swallowed; other exceptions from close still propagate.
        fun closeQuietly(closeable: Closeable?) {
            if (closeable != null) {
                try {
                    closeable.close()
                } catch (_: IOException) {
                }
            }
        }

        // Shifts only 'A'..'Z' up by 32, leaving all other characters unchanged.
        fun toAsciiLowerCase(string: String): String {
            return buildString {
                string.forEach {
                    append(if (it in 'A'..'Z') it + 32 else it)
                }
            }
        }

        // Renders bytes as a C-style escaped string: quotes, backslash and control codes 7 to 13
        // get letter escapes, printable ASCII is copied, and the rest become three-digit octal.
        fun escapeBytes(slice: ByteString): String {
            val sb = StringBuilder(slice.size())
            for (i in 0 until slice.size()) {
                val b = slice.byteAt(i)
                when (b.toInt()) {
                    '\"'.code -> sb.append("\\\"")
                    '\''.code -> sb.append("\\'")
                    '\\'.code -> sb.append("\\\\")
                    7 -> sb.append("\\a")
                    8 -> sb.append("\\b")
                    9 -> sb.append("\\t")
                    10 -> sb.append("\\n")
                    11 -> sb.append("\\v")
                    12 -> sb.append("\\f")
                    13 -> sb.append("\\r")
                    else -> {
                        // Bytes are signed, so every value of 128 and above is negative and falls
                        // to the octal branch.
                        if (b >= 32.toUByte().toByte() && b <= 126.toUByte().toByte()) {
                            sb.append(b.toInt().toChar())
                        } else {
                            sb.append('\\')
                            val zero = '0'.code
                            // Masking after ushr keeps three octal digits from the low 8 bits;
                            // byte -1 (0xFF) gives 3, 7, 7, so "\377", and byte 0 gives "\000".
                            sb.append((((b.toInt() ushr 6) and 3) + zero).toChar())
                            sb.append((((b.toInt() ushr 3) and 7) + zero).toChar())
                            sb.append(((b.toInt() and 7) + zero).toChar())
                        }
                    }
                }
            }
            return sb.toString()
        }

        // True only for the 26 ASCII capitals; other upper-case letters return false.
        fun isAsciiUpper(char: Char): Boolean {
            return char in 'A'..'Z'
        }

    }
}
