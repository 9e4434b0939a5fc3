// Stand-in for the Kotlin runtime's internal handle on Throwable.addSuppressed, a library internal
// that no outside code may reach: the method found by reflection, null where there is none.
package runtime;

import java.lang.reflect.Method;

public final class ReflectThrowable {
    public static final Method addSuppressed = find();

    private static Method find() {
        try {
            return Throwable.class.getMethod("addSuppressed", Throwable.class);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }
}
