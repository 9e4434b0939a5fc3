// Stand-in for the Flutter engine's reply to a method call: the engine is the host of this code
// and no registry here serves it. It keeps the answer for the Dart side that made the call.
package channel;

import io.flutter.plugin.common.MethodChannel;

public final class Reply implements MethodChannel.Result {
    public boolean answered;
    public boolean notImplemented;
    public Object value;

    @Override
    public void success(Object value) {
        // A second answer silently overwrites the first, whereas Flutter's engine throws when a
        // reply is submitted twice.
        this.answered = true;
        this.value = value;
    }

    @Override
    public void notImplemented() {
        this.answered = true;
        this.notImplemented = true;
    }

    @Override
    public String toString() {
        return !answered ? "no answer" : notImplemented ? "not implemented" : String.valueOf(value);
    }
}
