// Stand-in for the Flutter engine's reply to a method call: the engine is the host of this code
// and no registry here serves it. It keeps the answer for the Dart side that made the call.
package Q1;

import k2.p_2;

public final class i_2 implements p_2 {
    public boolean answered;
    public boolean notImplemented;
    public Object value;

    /** Answers the call with value. */
    public void b(Object value) {
        this.answered = true;
        this.value = value;
    }

    /** Answers the call "not implemented". */
    public void a() {
        this.answered = true;
        this.notImplemented = true;
    }

    @Override
    public String toString() {
        return !answered ? "no answer" : notImplemented ? "not implemented" : String.valueOf(value);
    }
}
