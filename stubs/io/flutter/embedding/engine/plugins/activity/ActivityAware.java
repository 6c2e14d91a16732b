// Stand-in for the Flutter host/embedding: the Flutter engine and the app's Dart side are not
// served by any registry. Written from this project's callers only.
package io.flutter.embedding.engine.plugins.activity;

/** A plug-in that wants to know the activity its engine is attached to. */
public interface ActivityAware {

    void onAttachedToActivity(ActivityPluginBinding binding);

    /**
     * Flutter calls this around configuration changes; this stub's registry never calls it or the
     * reattach method.
     */
    void onDetachedFromActivityForConfigChanges();

    void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding);

    void onDetachedFromActivity();
}
