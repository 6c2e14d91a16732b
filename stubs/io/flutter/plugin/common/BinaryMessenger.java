// Stand-in for the Flutter host/embedding: the Flutter engine and the app's Dart side are not
// served by any registry. Written from this project's callers only; the real type carries
// ByteBuffer messages, this one carries method calls in-process.
package io.flutter.plugin.common;

/**
 * The link between the Android side and the Dart side of one engine. The project's code only
 * passes it to {@link MethodChannel}; the two members below are what MethodChannel needs.
 * Implemented by {@link io.flutter.embedding.engine.dart.DartExecutor}.
 */
public interface BinaryMessenger {

    /**
     * Android → Dart: sends {@code call} on {@code channel}; {@code reply} (may be null) receives
     * the Dart side's answer on the main thread.
     */
    void sendMethodCall(String channel, MethodCall call, MethodChannel.Result reply);

    /**
     * Dart → Android: the handler that receives the Dart side's calls on {@code channel}. One
     * handler per channel name; a later one replaces it, {@code null} removes it.
     */
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);
}
