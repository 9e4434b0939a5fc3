// Stand-in for the Flutter engine's MethodChannel.Result: the engine is the host of this code and
// no registry here serves it. The handlers answer through Q1.i_2.
package k2;

public interface p_2 {
}
