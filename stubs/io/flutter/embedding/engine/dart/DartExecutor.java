// Stand-in for the Flutter host/embedding: the Flutter engine and the app's Dart side are not
// served by any registry. Written from this project's callers only.
package io.flutter.embedding.engine.dart;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The engine's messenger. It carries channel calls both ways, in-process:
 * <ul>
 *   <li>Android → Dart ({@link MethodChannel#invokeMethod}): must be sent on the main thread; the
 *       call reaches the {@link DartSide} in a later main-Looper message, and its answer reaches
 *       the Android callback in another later main-Looper message.</li>
 *   <li>Dart → Android ({@link DartSide#invokeMethod}, any thread): the call reaches the handler
 *       registered for the channel in a main-Looper message; no handler answers notImplemented;
 *       a handler that throws before answering answers error("error", message, stack trace).
 *       The handler's answer reaches the Dart callback in a later main-Looper message.</li>
 * </ul>
 * Under Robolectric's paused Looper, run the posted messages with
 * {@code shadowOf(Looper.getMainLooper()).idle()}.
 *
 * <p>Every value that crosses is turned into what the other side would decode: null, Boolean,
 * String, Integer (any integral value that fits 32 bits, else Long), Double (for Float/Double),
 * byte[]/int[]/long[]/double[]/float[] (copied), java.util.ArrayList (for any List) and
 * java.util.HashMap (for any Map), recursively. Any other value is refused with an
 * IllegalArgumentException, as a channel cannot encode it. Each answer may be given once; a
 * second one throws IllegalStateException. After {@link #shutDown()} nothing more is delivered.
 */
public final class DartExecutor implements BinaryMessenger {
    private static final String TAG = "DartExecutor(stand-in)";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private final DartSide dartSide;
    private volatile boolean shutDown;

    public DartExecutor(Context applicationContext) {
        this.dartSide = new DartSide(applicationContext, this);
    }

    /** The Dart-side stand-in of this engine. */
    public DartSide getDartSide() {
        return dartSide;
    }

    /** Stops delivering: later calls and answers, both ways, are dropped; handlers are cleared. */
    public void shutDown() {
        shutDown = true;
        synchronized (handlers) {
            handlers.clear();
        }
    }

    public boolean isShutDown() {
        return shutDown;
    }

    @Override
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        synchronized (handlers) {
            if (handler == null) {
                handlers.remove(channel);
            } else if (!shutDown) {
                handlers.put(channel, handler);
            }
        }
    }

    @Override
    public void sendMethodCall(String channel, MethodCall call, MethodChannel.Result reply) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("A method channel call to Dart (" + channel + " / "
                    + call.method + ") must be made on the main thread; current thread: "
                    + Thread.currentThread().getName());
        }
        final MethodCall message = new MethodCall(call.method, toChannelValue(call.arguments));
        final ChannelReply toAndroid = new ChannelReply(channel, message.method, reply);
        if (shutDown) {
            Log.w(TAG, "engine shut down; call to Dart dropped: " + channel + " / " + message.method);
            return;
        }
        mainHandler.post(() -> {
            if (!shutDown) {
                dartSide.receive(channel, message, toAndroid);
            }
        });
    }

    /** Dart → Android: delivers a call to the handler registered for {@code channel}. */
    void dispatchFromDart(String channel, String method, Object arguments, MethodChannel.Result dartCallback) {
        final MethodCall message = new MethodCall(method, toChannelValue(arguments));
        mainHandler.post(() -> {
            if (shutDown) {
                Log.w(TAG, "engine shut down; call from Dart dropped: " + channel + " / " + method);
                return;
            }
            MethodChannel.MethodCallHandler handler;
            synchronized (handlers) {
                handler = handlers.get(channel);
            }
            ChannelReply toDart = new ChannelReply(channel, method, dartCallback);
            if (handler == null) {
                toDart.notImplemented();
                return;
            }
            try {
                handler.onMethodCall(message, toDart);
            } catch (RuntimeException e) {
                if (toDart.isSubmitted()) {
                    throw e;
                }
                Log.e(TAG, "handler of " + channel + " / " + method + " threw", e);
                // Flutter's MethodChannel sends the stack trace in the error envelope's own
                // stacktrace field and leaves details null; this stub puts the stack trace in
                // details.
                toDart.error("error", e.getMessage(), Log.getStackTraceString(e));
            }
        });
    }

    /** An answer given once, converted, and delivered to {@code target} in a later main-Looper message. */
    private final class ChannelReply implements MethodChannel.Result {
        private final String channel;
        private final String method;
        private final MethodChannel.Result target;
        private boolean submitted;

        ChannelReply(String channel, String method, MethodChannel.Result target) {
            this.channel = channel;
            this.method = method;
            this.target = target;
        }

        synchronized boolean isSubmitted() {
            return submitted;
        }

        @Override
        public void success(Object result) {
            Object value = toChannelValue(result);
            submit(() -> target.success(value));
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            Object details = toChannelValue(errorDetails);
            submit(() -> target.error(errorCode, errorMessage, details));
        }

        @Override
        public void notImplemented() {
            submit(target::notImplemented);
        }

        private void submit(Runnable delivery) {
            synchronized (this) {
                if (submitted) {
                    throw new IllegalStateException("answer already given: " + channel + " / " + method);
                }
                submitted = true;
            }
            if (target == null) {
                return;
            }
            mainHandler.post(() -> {
                if (!shutDown) {
                    delivery.run();
                }
            });
        }
    }

    /** See the class comment for the conversion rules. */
    static Object toChannelValue(Object value) {
        if (value == null || value instanceof Boolean || value instanceof String
                || value instanceof Integer || value instanceof Double) {
            return value;
        }
        if (value instanceof Long || value instanceof Short || value instanceof Byte) {
            long l = ((Number) value).longValue();
            return (l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE) ? (Object) (int) l : (Object) l;
        }
        if (value instanceof Float) {
            return ((Float) value).doubleValue();
        }
        if (value instanceof byte[]) {
            return ((byte[]) value).clone();
        }
        if (value instanceof int[]) {
            return ((int[]) value).clone();
        }
        if (value instanceof long[]) {
            return ((long[]) value).clone();
        }
        if (value instanceof double[]) {
            return ((double[]) value).clone();
        }
        if (value instanceof float[]) {
            return ((float[]) value).clone();
        }
        if (value instanceof List) {
            List<?> source = (List<?>) value;
            ArrayList<Object> copy = new ArrayList<>(source.size());
            for (Object item : source) {
                copy.add(toChannelValue(item));
            }
            return copy;
        }
        if (value instanceof Map) {
            HashMap<Object, Object> copy = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                copy.put(toChannelValue(entry.getKey()), toChannelValue(entry.getValue()));
            }
            return copy;
        }
        // Flutter's StandardMessageCodec also carries a BigInteger, which this stub refuses here.
        throw new IllegalArgumentException("a method channel cannot carry a value of type "
                + value.getClass().getName() + ": " + value);
    }
}
