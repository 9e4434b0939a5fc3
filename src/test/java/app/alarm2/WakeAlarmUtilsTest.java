/*
 * Robolectric tests that call the WakeAlarmUtils companion helpers directly and check exact
 * outputs. They cover ASCII case rules, deep comparison and hashing of nested values, JSON
 * conversion, byte escaping, file and resource copying, platform lookups, media-buffer parsing and
 * the coroutine helpers. The platform parts run against the Robolectric application, so files land
 * in its real files and cache folders.
 */
package app.alarm2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;

import androidx.datastore.preferences.protobuf.ByteString;
import androidx.media3.common.Format;
import androidx.media3.common.Metadata;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.exoplayer.trackselection.AdaptiveTrackSelection;
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter;
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy;
import androidx.media3.extractor.metadata.MetadataInputBuffer;

import com.galnoren.galnoren_client.R;

import coroutines.ScopeCoroutine;

import datastore.InitializerApi;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WakeAlarmUtilsTest {
    /**
     * The companion holds the helpers under test; this alias keeps the assertions short.
     */
    private static final WakeAlarmUtils.Companion U = WakeAlarmUtils.Companion;
    /**
     * Long.MIN_VALUE + 1, the value readTimestamp is expected to return when a packet gives no
     * usable timestamp.
     */
    private static final long TIME_UNSET = -9223372036854775807L;
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void valueHelpersComputeTheirResults() {
        // Only ASCII letters change case. é stays as it is in both directions, and digits and '-'
        // pass through unchanged.
        assertEquals("ABC-é-Z1", U.toAsciiUpperCase("abc-é-z1"));
        assertEquals("abc-É-z1", U.toAsciiLowerCase("ABC-É-z1"));
        assertTrue(U.isAsciiUpper('Q'));
        assertFalse(U.isAsciiUpper('q'));
        assertTrue(U.equalsIgnoreAsciiCase("Wake Up", "wAKE uP"));
        assertFalse(U.equalsIgnoreAsciiCase("wake", "waken"));
        // The deepEquals variants descend into lists, maps and primitive arrays, comparing by
        // content rather than by identity.
        assertTrue(U.deepEqualsApprox(List.of(Map.of("k", new double[] {1.5})), List.of(Map.of("k", new double[] {1.5}))));
        assertTrue(U.deepEqualsPlain(new Object[] {new int[] {1}}, new Object[] {new int[] {1}}));
        assertTrue(U.deepEqualsSimple(Map.of("a", new long[] {2}), Map.of("a", new long[] {2})));
        assertFalse(U.deepEqualsSimple(List.of(1), List.of(2)));
        assertTrue(U.doubleEquals(Double.NaN, Double.NaN));
        assertTrue(U.floatEquals(-0f, 0f));
        // -0.0 and 0.0 hash alike, and a map's hash does not depend on the order its entries were
        // added.
        assertEquals(U.deepHashCode(new double[] {-0.0, 2}), U.deepHashCode(new double[] {0.0, 2}));
        assertEquals(U.deepHashCode(Map.of("a", 1, "b", 2)), U.deepHashCode(Map.of("b", 2, "a", 1)));
        assertEquals("{\"a\":[1,true]}", U.toJsonValue(Map.of("a", List.of(1, true))).toString());
        // The quote and the newline each become a backslash escape; in the Java literal every
        // backslash is written twice.
        assertEquals("a\\\"b\\n", U.escapeBytes(ByteString.copyFromUtf8("a\"b\n")));
        assertArrayEquals(new long[] {1, 2, 3}, U.concatLongArrays(new long[] {1, 2}, new long[] {}, new long[] {3}));
        // The message names the argument and quotes its value, and 0 passes without an exception.
        assertEquals("n (-1) must be >= 0", assertThrows(IllegalArgumentException.class, () -> U.checkNonNegative(-1, "n")).getMessage());
        U.checkNonNegative(0, "n");
        // 0x100000001 holds 1 in each 32-bit half, and the expected 0 is what XOR-folding the two
        // halves gives.
        assertEquals(0, U.longHash(0x100000001L));
        assertEquals(List.of("x"), U.singletonList("x"));
        assertThrows(ArithmeticException.class, () -> U.checkRoundingNecessary(false));
        U.checkRoundingNecessary(true);
    }

    @Test
    public void valueHelperEdgeRules() {
        // NaN and signed zero separate the two comparators. The approximate one treats NaN as
        // equal to NaN and -0.0 as equal to 0.0, while the plain one reports these arrays as
        // different.
        double[] approx = {Double.NaN, -0.0};
        double[] other = {Double.NaN, 0.0};
        assertTrue(U.deepEqualsApprox(approx, other));
        assertFalse(U.deepEqualsPlain(approx, other));
        assertTrue(U.deepEqualsApprox(-0.0, 0.0));
        assertFalse(U.deepEqualsPlain(-0.0, 0.0));
        // null maps to JSONObject.NULL itself, not to Java null, so the result can be stored in a
        // JSONObject.
        assertSame(JSONObject.NULL, U.toJsonValue(null));
        // The test uses a HashMap because Map.of refuses null values; the nested null comes out as
        // JSON null.
        assertEquals("{\"a\":{\"b\":null}}", U.toJsonValue(Map.of("a", new java.util.HashMap<>(java.util.Collections.singletonMap("b", null)))).toString());
        // A map with a non-String key cannot become JSON. At top level the result is null, and
        // inside a list the map becomes a JSON null entry.
        assertEquals(null, U.toJsonValue(Map.of(1, "one")));
        assertEquals("[7,null]", U.toJsonValue(List.of(7, Map.of(2, 3))).toString());
        // The escaping rule, traced byte by byte: the quote, apostrophe and backslash each get a
        // leading backslash, and byte 7 becomes backslash-a. Other unprintable bytes become three
        // octal digits (1 becomes backslash-001, 0xFF becomes backslash-377), and the printable
        // '~' is left as it is.
        assertEquals("\\\"\\'\\\\\\a\\001\\377~", U.escapeBytes(ByteString.copyFrom(new byte[] {'"', '\'', '\\', 7, 1, (byte) 0xFF, '~'})));
        // '@' and '`', like '[' and '{', differ only by 0x20, as a letter's two cases do, but they
        // are not letters, so they do not match.
        assertFalse(U.equalsIgnoreAsciiCase("@[", "`{"));
        assertTrue(U.equalsIgnoreAsciiCase("1-x", "1-X"));
    }

    @Test
    public void fileAndPlatformHelpersWorkOnRealFilesResourcesAndViews() throws Exception {
        // The file is written in the app's files folder, and copyStreamToFile reports true once
        // all three bytes are written.
        File copy = new File(app.getFilesDir(), "copy.bin");
        assertTrue(U.copyStreamToFile(copy, new ByteArrayInputStream(new byte[] {1, 2, 3})));
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(copy.toPath()));
        ByteBuffer mapped = U.mapReadOnly(app, Uri.fromFile(copy));
        assertEquals(3, mapped.remaining());
        assertEquals(3, mapped.get(2));
        // Overwrites the same copy.bin with the raw resource, then compares it byte for byte
        // against a fresh read of that resource.
        assertTrue(U.copyRawResource(copy, app.getResources(), R.raw.wake_bell));
        assertArrayEquals(app.getResources().openRawResource(R.raw.wake_bell).readAllBytes(), Files.readAllBytes(copy.toPath()));
        // Each call creates a new file in the cache folder, with a name beginning ".font".
        File font = U.createTempFontFile(app);
        assertTrue(font.exists() && font.getParentFile().equals(app.getCacheDir()) && font.getName().startsWith(".font"));
        assertNotEquals(font, U.createTempFontFile(app));
        // The array lets the lambda record that close ran; closeQuietly must swallow the
        // IOException that close throws.
        boolean[] closed = {false};
        U.closeQuietly(() -> {
            closed[0] = true;
            throw new IOException("gone");
        });
        assertTrue(closed[0]);
        // The flag is read from the application's meta-data. Absent meta-data counts as false, and
        // setting the flag through the package manager's shadow flips the answer.
        assertFalse(U.isContentSizingEnabled(app));
        Bundle metaData = new Bundle();
        metaData.putBoolean("io.flutter.embedding.android.EnableContentSizing", true);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        assertTrue(U.isContentSizingEnabled(app));
        assertTrue(U.getAudioManager(app) instanceof AudioManager);
        // A second lookup from a worker thread's Looper. Idling that looper runs the posted task
        // before the check reads the result.
        HandlerThread worker = new HandlerThread("worker");
        worker.start();
        AtomicReference<AudioManager> fromWorker = new AtomicReference<>();
        new Handler(worker.getLooper()).post(() -> fromWorker.set(U.getAudioManager(app)));
        shadowOf(worker.getLooper()).idle();
        assertTrue(fromWorker.get() instanceof AudioManager);
        View view = new View(app);
        U.setTooltipText("闹钟", view);
        assertEquals("闹钟", view.getTooltipText());
    }

    @Test
    public void mediaHelpersCheckDecodeBuffersReadPcrAndCountExclusions() {
        // This subclass makes createFromBuffer report the buffer's remaining byte count as
        // presentationTimeUs, so the test can see which buffer parseFromBuffer passes on. The
        // other overrides are empty stubs.
        WakeAlarmUtils decoder = new WakeAlarmUtils() {
            public Metadata createFromBuffer(MetadataInputBuffer chunk, ByteBuffer buffer) {
                return new Metadata(buffer.remaining());
            }

            public boolean supportsClass(Class<?> cls) {
                return false;
            }

            public Constructor<?> getConstructorFor(Class<?> cls) {
                return null;
            }

            public String[] getFieldNames(Class<?> cls) {
                return null;
            }

            public Method findAccessorMethod(Class<?> cls, Field field) {
                return null;
            }

            public void setLenient(boolean lenient) {
            }
        };
        // A 4-byte buffer at position 0 decodes and yields 4. Moved to position 1, the same buffer
        // is refused with IllegalArgumentException.
        MetadataInputBuffer chunk = new MetadataInputBuffer();
        chunk.ensureSpaceForWrite(4);
        chunk.data.limit(4);
        assertEquals(4, decoder.parseFromBuffer(chunk).presentationTimeUs);
        chunk.data.position(1);
        assertThrows(IllegalArgumentException.class, () -> decoder.parseFromBuffer(chunk));

        // PID 0x100 with an adaptation field holding a PCR base of 90000 (one second).
        byte[] packet = {0x47, 0x01, 0x00, 0x30, 0x07, 0x10, 0x00, 0x00, (byte) 0xAF, (byte) 0xC8, 0x7E, 0x00};
        // A packet read under a different PID gives TIME_UNSET.
        assertEquals(90000, U.readTimestamp(new ParsableByteArray(packet), 0, 0x100));
        assertEquals(TIME_UNSET, U.readTimestamp(new ParsableByteArray(packet), 0, 0x101));
        // Each edit to the packet, and a read starting at offset 8, must also give TIME_UNSET.
        packet[5] = 0x00;
        assertEquals(TIME_UNSET, U.readTimestamp(new ParsableByteArray(packet), 0, 0x100));
        packet[1] = (byte) 0x81;
        assertEquals(TIME_UNSET, U.readTimestamp(new ParsableByteArray(packet), 0, 0x100));
        assertEquals(TIME_UNSET, U.readTimestamp(new ParsableByteArray(packet), 8, 0x100));

        TrackGroup group = new TrackGroup(
                new Format.Builder().setId("low").setAverageBitrate(100).build(),
                new Format.Builder().setId("mid").setAverageBitrate(200).build(),
                new Format.Builder().setId("high").setAverageBitrate(300).build());
        // Three tracks with bitrates 100, 200 and 300; excluding index 2 for 60 s leaves exactly
        // one track excluded.
        AdaptiveTrackSelection selection = new AdaptiveTrackSelection(group, new int[] {0, 1, 2}, new DefaultBandwidthMeter.Builder(app).build());
        assertTrue(selection.excludeTrack(2, 60_000));
        // Expected in this order: 1 location, 0 excluded locations, 3 tracks and 1 excluded track.
        LoadErrorHandlingPolicy.FallbackOptions options = U.createFallbackOptions(selection);
        assertEquals(List.of(1, 0, 3, 1), List.of(options.numberOfLocations, options.numberOfExcludedLocations, options.numberOfTracks, options.numberOfExcludedTracks));
    }

    /**
     * A continuation with an empty context whose resumeWith ignores every result;
     * forEachSuspending receives it as its caller.
     */
    private static final Continuation<Unit> CALLER = new Continuation<Unit>() {
        public CoroutineContext getContext() {
            return EmptyCoroutineContext.INSTANCE;
        }

        public void resumeWith(Object result) {
        }
    };

    @Test
    public void coroutineHelpersReturnRethrowAndRunEveryItem() {
        // runSuspending returns the block's value unchanged, and a throw from the block reaches
        // the caller as the same exception object.
        assertEquals("done", U.runSuspending(new ScopeCoroutine(), new ScopeCoroutine(), (receiver, continuation) -> "done"));
        IllegalStateException failure = new IllegalStateException("block");
        assertSame(failure, assertThrows(IllegalStateException.class, () -> U.runSuspending(new ScopeCoroutine(), new ScopeCoroutine(), (receiver, continuation) -> {
            throw failure;
        })));

        // Four items, two of which throw; ran records the order in which the items were invoked.
        List<String> ran = new ArrayList<>();
        List<Object> items = new ArrayList<>();
        for (String name : List.of("a", "fail b", "c", "fail d")) {
            items.add((Function1<Object, Object>) continuation -> {
                ran.add(name);
                if (name.startsWith("fail")) {
                    throw new IllegalStateException(name);
                }
                return Unit.INSTANCE;
            });
        }
        // The store calls its transform once, passing "data" and the caller's continuation.
        InitializerApi store = (transform, continuation) -> transform.invoke("data", continuation);
        // All four items run despite the failures. The first failure is thrown, with the later one
        // attached to it as suppressed.
        IllegalStateException first = assertThrows(IllegalStateException.class, () -> U.forEachSuspending(items, store, CALLER));
        assertEquals(List.of("a", "fail b", "c", "fail d"), ran);
        assertEquals("fail b", first.getMessage());
        assertEquals("fail d", first.getSuppressed()[0].getMessage());
        // Adding an exception to itself is skipped, so the suppressed count stays at 1 where
        // Throwable.addSuppressed would throw.
        U.addSuppressedSafe(first, first);
        assertEquals(1, first.getSuppressed().length);
    }
}
