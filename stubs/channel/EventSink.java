// Stand-in for a Flutter method channel by name: the Flutter engine and its Dart side are the host
// of this code and no registry here serves them. The Dart side is whoever drives it: invoke() calls
// a method of the app as Dart would, and received holds what the app sent to Dart.
package channel;

import Q1.i_2;

import java.util.ArrayList;
import java.util.List;

import k2.n_2;
import k2.o_2;
import k2.p_2;

public final class EventSink {
    public final String name;
    public final List<n_2> received = new ArrayList<>();
    private o_2 handler;

    public EventSink(String name) {
        this.name = name;
    }

    public void setMethodCallHandler(o_2 handler) {
        this.handler = handler;
    }

    /** Invokes method on the Dart side; the Dart side here gives no answer to callback. */
    public void send(String method, Object arguments, p_2 callback) {
        received.add(new n_2(method, arguments));
    }

    /** Dart's call of method: the handler's reply, or "not implemented" without a handler. */
    public i_2 invoke(String method, Object arguments) {
        i_2 reply = new i_2();
        if (handler == null) {
            reply.a();
        } else {
            handler.onMethodCall(new n_2(method, arguments), reply);
        }
        return reply;
    }
}
