package results;

import messaging.ResultListener;

/**
 * Stand-in for the reply object the Flutter engine hands a method-call handler. It keeps the answer,
 * so the Dart side can read it.
 */
public final class PendingResult implements ResultListener {
    public volatile boolean answered;
    public volatile Object value;
    public volatile String errorCode;
    public volatile String errorMessage;
    public volatile Object errorDetails;
    public volatile boolean notImplemented;

    @Override
    public void success(Object result) {
        value = result;
        answered = true;
    }

    @Override
    public void error(String errorCode, String errorMessage, Object errorDetails) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetails = errorDetails;
        answered = true;
    }

    @Override
    public void notImplemented() {
        notImplemented = true;
        answered = true;
    }

    @Override
    public String toString() {
        if (!answered) return "(no answer)";
        if (notImplemented) return "notImplemented";
        return errorCode != null ? "error " + errorCode + ": " + errorMessage : "success " + value;
    }
}
