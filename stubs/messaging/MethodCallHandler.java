package messaging;

/**
 * Stand-in for the Flutter embedding's method-call handler of a method channel.
 */
public interface MethodCallHandler {
    void onMethodCall(MethodCallRequest call, ResultListener result);
}
