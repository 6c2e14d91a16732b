// Stand-in for the Flutter host/embedding: the Flutter engine and the app's Dart side are not
// served by any registry. Written from this project's callers only.
package io.flutter.embedding.engine.plugins;

import android.app.Activity;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The plug-ins of one engine ({@code FlutterEngine.getPlugins()}), at most one per class, in the
 * order added. Tracks the attached activity and tells {@link ActivityAware} plug-ins about it.
 */
public class PluginRegistry {
    private final FlutterPlugin.FlutterPluginBinding pluginBinding;
    private final Map<Class<?>, FlutterPlugin> plugins = new LinkedHashMap<>();
    private ActivityPluginBinding activityBinding;

    public PluginRegistry(FlutterPlugin.FlutterPluginBinding pluginBinding) {
        this.pluginBinding = pluginBinding;
    }

    /**
     * Attaches {@code plugin} to the engine ({@code onAttachedToEngine}) and, when an activity is
     * attached and the plug-in is {@link ActivityAware}, to the activity. A second plug-in of a
     * class already present is ignored.
     */
    public void add(FlutterPlugin plugin) {
        if (plugins.containsKey(plugin.getClass())) {
            return;
        }
        plugins.put(plugin.getClass(), plugin);
        plugin.onAttachedToEngine(pluginBinding);
        if (activityBinding != null && plugin instanceof ActivityAware) {
            ((ActivityAware) plugin).onAttachedToActivity(activityBinding);
        }
    }

    public boolean has(Class<? extends FlutterPlugin> pluginClass) {
        return plugins.containsKey(pluginClass);
    }

    public FlutterPlugin get(Class<? extends FlutterPlugin> pluginClass) {
        return plugins.get(pluginClass);
    }

    /** Detaches the plug-in from the activity (if attached) and from the engine, and drops it. */
    public void remove(Class<? extends FlutterPlugin> pluginClass) {
        FlutterPlugin plugin = plugins.remove(pluginClass);
        if (plugin == null) {
            return;
        }
        if (activityBinding != null && plugin instanceof ActivityAware) {
            ((ActivityAware) plugin).onDetachedFromActivity();
        }
        plugin.onDetachedFromEngine(pluginBinding);
    }

    public void removeAll() {
        for (Class<?> pluginClass : new ArrayList<>(plugins.keySet())) {
            @SuppressWarnings("unchecked")
            Class<? extends FlutterPlugin> c = (Class<? extends FlutterPlugin>) pluginClass;
            remove(c);
        }
    }

    /** Attaches {@code activity} (detaching a previous one first) and tells the ActivityAware plug-ins. */
    public void attachToActivity(Activity activity) {
        if (activityBinding != null) {
            detachFromActivity();
        }
        activityBinding = new ActivityPluginBinding(activity);
        for (ActivityAware plugin : activityAwarePlugins()) {
            plugin.onAttachedToActivity(activityBinding);
        }
    }

    /** Detaches the current activity, if any, and tells the ActivityAware plug-ins. */
    public void detachFromActivity() {
        if (activityBinding == null) {
            return;
        }
        activityBinding = null;
        for (ActivityAware plugin : activityAwarePlugins()) {
            plugin.onDetachedFromActivity();
        }
    }

    /** The attached activity, or null. */
    public Activity getActivity() {
        return activityBinding == null ? null : activityBinding.getActivity();
    }

    private List<ActivityAware> activityAwarePlugins() {
        List<ActivityAware> list = new ArrayList<>();
        for (FlutterPlugin plugin : plugins.values()) {
            if (plugin instanceof ActivityAware) {
                list.add((ActivityAware) plugin);
            }
        }
        return list;
    }
}
