package messaging;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import results.PendingResult;

/**
 * Stand-in for the Flutter engine's binary messenger. It keeps the handler of each channel, so the Dart
 * side (the example, the tests) can call a command, and it records each call Java makes to the Dart side.
 */
public final class Messenger {
    /** A call from Java to the Dart side: channel, method and arguments. */
    public static final class Call {
        public final String channel;
        public final String method;
        public final Object arguments;

        Call(String channel, String method, Object arguments) {
            this.channel = channel;
            this.method = method;
            this.arguments = arguments;
        }

        @Override
        public String toString() {
            return channel + " " + method + " " + arguments;
        }
    }

    public final Map<String, MethodCallHandler> handlers = new ConcurrentHashMap<>();
    public final List<Call> sent = new ArrayList<>();

    /** The Dart side calls a method on a channel; the handler runs on the main thread, as in the engine. */
    public PendingResult call(String channel, String method, Object arguments) {
        PendingResult result = new PendingResult();
        MethodCallRequest request = new MethodCallRequest(method, arguments);
        new Handler(Looper.getMainLooper()).post(() -> {
            MethodCallHandler handler = handlers.get(channel);
            if (handler == null) {
                result.notImplemented();
            } else {
                handler.onMethodCall(request, result);
            }
        });
        return result;
    }

    void send(String channel, String method, Object arguments) {
        synchronized (sent) {
            sent.add(new Call(channel, method, arguments));
        }
    }

    /** The calls sent so far on one channel. */
    public List<Call> sentOn(String channel) {
        List<Call> calls = new ArrayList<>();
        synchronized (sent) {
            for (Call call : sent) {
                if (call.channel.equals(channel)) calls.add(call);
            }
        }
        return calls;
    }
}
