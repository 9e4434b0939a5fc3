// Stand-in for the Flutter engine's method call (MethodCall): the engine is the host of this code
// and no registry here serves it.
package k2;

import java.util.Map;

public final class n_2 {
    /** The method's name. */
    public final String a;
    /** The arguments, as the Dart side sent them. */
    public final Object b;

    public n_2(String method, Object arguments) {
        this.a = method;
        this.b = arguments;
    }

    /** One argument by key: null without arguments; the arguments must be a map. */
    public Object a(String key) {
        if (b == null) {
            return null;
        }
        return ((Map) b).get(key);
    }
}
