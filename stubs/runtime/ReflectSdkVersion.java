// Stand-in for the Kotlin runtime's internal record of the Android SDK level, a library internal
// that no outside code may reach: the level found at run time, null off Android.
package runtime;

public final class ReflectSdkVersion {
    public static final Integer sdkVersion = sdkInt();

    private static Integer sdkInt() {
        try {
            Object level = Class.forName("android.os.Build$VERSION").getField("SDK_INT").get(null);
            return level instanceof Integer ? (Integer) level : null;
        } catch (ReflectiveOperationException | LinkageError e) {
            return null;
        }
    }
}
