// Stand-in for the Flutter host/embedding: the Flutter engine and the app's Dart side are not
// served by any registry. Written from this project's callers only.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

/** The activity an engine is attached to, as handed to {@link ActivityAware} plug-ins. */
public class ActivityPluginBinding {
    private final Activity activity;

    /**
     * Flutter's binding is an interface that also gives the lifecycle and result listeners; this
     * one holds only the activity.
     */
    public ActivityPluginBinding(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }
}
