// Stand-in for the Flutter engine's method call: the engine is the host of this code and no
// registry here serves it.
package io.flutter.plugin.common;

import java.util.Map;

public final class MethodCall {
    /** The method's name. */
    public final String method;
    /** The arguments, as the Dart side sent them. */
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /** One argument by key: null without arguments; the arguments must be a map. */
    public Object argument(String key) {
        if (arguments == null) {
            return null;
        }
        // Flutter also reads a JSONObject here, where this cast throws.
        return ((Map) arguments).get(key);
    }
}
