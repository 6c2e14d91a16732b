// Stand-in for the Flutter host/embedding: the Flutter engine and the app's Dart side are not
// served by any registry. Written from this project's callers only.
package io.flutter.plugin.common;

import java.util.Map;

/** One call on a method channel: a method name and its (already decoded) arguments. */
public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        if (method == null) {
            throw new IllegalArgumentException("method is null");
        }
        this.method = method;
        this.arguments = arguments;
    }

    @SuppressWarnings("unchecked")
    public <T> T arguments() {
        return (T) arguments;
    }

    /** The value under {@code key} when the arguments are a map; null when there are none. */
    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        if (arguments == null) {
            return null;
        }
        return (T) argumentMap().get(key);
    }

    public boolean hasArgument(String key) {
        if (arguments == null) {
            return false;
        }
        return argumentMap().containsKey(key);
    }

    private Map<?, ?> argumentMap() {
        // Flutter's MethodCall also reads keys from JSONObject arguments; here anything but a Map
        // throws ClassCastException.
        if (arguments instanceof Map) {
            return (Map<?, ?>) arguments;
        }
        throw new ClassCastException("arguments of '" + method + "' are not a map: "
                + arguments.getClass().getName());
    }

    @Override
    public String toString() {
        return "MethodCall(" + method + ", " + arguments + ")";
    }
}
