// Stand-in for a static of the flutter_local_notifications plugin, called before each notification
// channel is made: a Flutter plugin that no registry here serves. It has no arguments and no
// result, and its work is outside this app.
package com.dexterous.flutterlocalnotifications;

public final class a_2 {
    public static void p() {
    }
}
