// Stand-in for the Flutter host/embedding: the Flutter engine and the app's Dart side are not
// served by any registry. Written from this project's callers only.
package io.flutter.embedding.android;

import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import io.flutter.embedding.engine.FlutterEngine;

/**
 * An activity hosting a Flutter engine. onCreate creates the engine, calls
 * {@link #configureFlutterEngine} (where a subclass adds its plug-ins), then attaches this
 * activity to the engine's plug-ins. onDestroy detaches the activity and destroys the engine.
 * It shows no Flutter UI.
 */
public class FlutterFragmentActivity extends FragmentActivity {
    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new FlutterEngine(this);
        configureFlutterEngine(flutterEngine);
        flutterEngine.attachToActivity(this);
    }

    /** Hook for subclasses: register plug-ins with {@code flutterEngine.getPlugins().add(...)}. */
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    /** The engine created in onCreate (still returned, destroyed, after onDestroy); null before. */
    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    @Override
    protected void onDestroy() {
        if (flutterEngine != null) {
            flutterEngine.detachFromActivity();
            flutterEngine.destroy();
        }
        super.onDestroy();
    }
}
