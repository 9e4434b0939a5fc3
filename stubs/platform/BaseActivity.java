// Stand-in for the Flutter engine's activity (FlutterActivity): the engine is the host of this code
// and no registry here serves it. onCreate lets the app configure its channels, kept by name.
package platform;

import android.app.Activity;
import android.os.Bundle;

import channel.EventSink;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseActivity extends Activity {
    public final Map<String, EventSink> channels = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Flutter's FlutterActivity passes a FlutterEngine to configureFlutterEngine, but here it
        // gets none.
        configureFlutterEngine();
    }

    /** Registers the app's channels; called once from onCreate. */
    public void configureFlutterEngine() {
    }

    /** The method channel of that name. */
    public final EventSink channel(String name) {
        return channels.computeIfAbsent(name, EventSink::new);
    }
}
