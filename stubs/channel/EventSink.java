// Stand-in for a Flutter method channel by name: the Flutter engine and its Dart side are the host
// of this code and no registry here serves them. The Dart side is whoever drives it: invoke() calls
// a method of the app as Dart would, and received holds what the app sent to Dart.
package channel;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.List;

public final class EventSink {
    public final String name;
    public final List<MethodCall> received = new ArrayList<>();
    private MethodChannel.MethodCallHandler handler;

    public EventSink(String name) {
        this.name = name;
    }

    public void setMethodCallHandler(MethodChannel.MethodCallHandler handler) {
        this.handler = handler;
    }

    /** Invokes method on the Dart side; the Dart side here gives no answer to callback. */
    public void send(String method, Object arguments, MethodChannel.Result callback) {
        received.add(new MethodCall(method, arguments));
    }

    /** Dart's call of method: the handler's reply, or "not implemented" without a handler. */
    public Reply invoke(String method, Object arguments) {
        Reply reply = new Reply();
        if (handler == null) {
            reply.notImplemented();
        } else {
            handler.onMethodCall(new MethodCall(method, arguments), reply);
        }
        return reply;
    }
}
