// Stand-in for the Flutter host/embedding: the Flutter engine and the app's Dart side are not
// served by any registry. Written from this project's callers only.
package io.flutter.plugin.common;

/**
 * A named channel between the Android code and the Dart side, over a {@link BinaryMessenger}.
 * Calls to Dart must be made on the main thread (the messenger checks it); answers arrive on
 * the main thread.
 */
public class MethodChannel {

    /** Receives the Dart side's calls on this channel. */
    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    /** The answer to one call; exactly one of the three may be given, once. */
    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        if (messenger == null || name == null) {
            throw new IllegalArgumentException("messenger and name must not be null");
        }
        this.messenger = messenger;
        this.name = name;
    }

    /** Sets, replaces or (with null) removes the handler of this channel's name on the messenger. */
    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMethodCallHandler(name, handler);
    }

    /** Calls {@code method} on the Dart side; the answer is dropped. */
    public void invokeMethod(String method, Object arguments) {
        invokeMethod(method, arguments, null);
    }

    /** Calls {@code method} on the Dart side; {@code callback} gets the answer on the main thread. */
    public void invokeMethod(String method, Object arguments, Result callback) {
        // This stub hands the MethodCall object itself to the messenger without encoding it.
        // Flutter first encodes the call with the channel's codec, so there an argument of an
        // unsupported type is rejected in invokeMethod.
        messenger.sendMethodCall(name, new MethodCall(method, arguments), callback);
    }
}
