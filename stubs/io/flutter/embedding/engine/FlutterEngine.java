// Stand-in for the Flutter host/embedding: the Flutter engine and the app's Dart side are not
// served by any registry. Written from this project's callers only.
package io.flutter.embedding.engine;

import android.app.Activity;
import android.content.Context;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.dart.DartSide;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;

/**
 * An engine: a messenger ({@link #getDartExecutor()}) that carries channel calls in-process
 * between the Android code and the Dart-side stand-in ({@link #getDartSide()}), and the plug-ins
 * attached to it ({@link #getPlugins()}).
 */
public class FlutterEngine {
    private final DartExecutor dartExecutor;
    private final PluginRegistry plugins;
    private boolean destroyed;

    public FlutterEngine(Context context) {
        Context applicationContext = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        dartExecutor = new DartExecutor(applicationContext);
        plugins = new PluginRegistry(new FlutterPlugin.FlutterPluginBinding(applicationContext, dartExecutor));
    }

    /** The messenger the plug-ins get as their binary messenger. */
    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public PluginRegistry getPlugins() {
        return plugins;
    }

    /** The Dart-side stand-in: what the Android code called of Dart, and a way to call it as Dart. */
    public DartSide getDartSide() {
        return dartExecutor.getDartSide();
    }

    /** Attaches {@code activity}; ActivityAware plug-ins get onAttachedToActivity. */
    public void attachToActivity(Activity activity) {
        // Flutter's engine has no such method; activities attach through
        // getActivityControlSurface(), which also takes a lifecycle.
        plugins.attachToActivity(activity);
    }

    /** Detaches the activity, if any; ActivityAware plug-ins get onDetachedFromActivity. */
    public void detachFromActivity() {
        plugins.detachFromActivity();
    }

    /**
     * Detaches the activity and every plug-in (onDetachedFromEngine), then stops the messenger.
     * The Dart side's record stays readable.
     */
    public void destroy() {
        if (destroyed) {
            return;
        }
        destroyed = true;
        plugins.detachFromActivity();
        plugins.removeAll();
        // Flutter's destroy also releases the native engine; here only the in-process messenger
        // stops.
        dartExecutor.shutDown();
    }
}
