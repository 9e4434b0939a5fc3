// Stand-in for the Flutter engine's MethodCallHandler: the engine is the host of this code and no
// registry here serves it.
package k2;

public interface o_2 {
    void onMethodCall(n_2 call, p_2 result);
}
