package messaging;

/**
 * Stand-in for the Flutter embedding's method-call result: the reply a handler gives the Dart side.
 */
public interface ResultListener {
    void success(Object result);

    void error(String errorCode, String errorMessage, Object errorDetails);

    void notImplemented();
}
