// Stand-in for the Flutter engine's method-channel types that the app's handlers use: the engine is
// the host of this code and no registry here serves it. The channel itself is channel.EventSink.
package io.flutter.plugin.common;

public final class MethodChannel {
    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    /** The answer to one method call. */
    public interface Result {
        /** Answers the call with value. */
        void success(Object value);

        /** Answers the call "not implemented". */
        void notImplemented();
    }
}
