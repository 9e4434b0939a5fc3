// Stand-in for the Kotlin runtime's internal handle on Throwable.addSuppressed, a library internal
// that no outside code may reach: the method found by reflection, null where there is none.
package C2;

import java.lang.reflect.Method;

public final class a_2 {
    public static final Method a = addSuppressed();

    private static Method addSuppressed() {
        try {
            return Throwable.class.getMethod("addSuppressed", Throwable.class);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }
}
