package messaging;

/**
 * Stand-in for the Flutter embedding's method channel: a named channel on the messenger.
 */
public class MessageChannel {
    public final Messenger messenger;
    public final String name;

    public MessageChannel(Messenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        if (handler == null) {
            messenger.handlers.remove(name);
        } else {
            messenger.handlers.put(name, handler);
        }
    }

    /** Sends a call to the Dart side; the messenger records it. */
    public void invokeMethod(String method, Object arguments, ResultListener callback) {
        messenger.send(name, method, arguments);
    }
}
