/*
 * Holds an error code, a message and a details string as public fields, and getMessage returns the
 * stored message.
 */
package webview.bridge;

public final class WebBridgeException extends Throwable {
    public final String code;
    public final Object details;
    public final String message;

    public WebBridgeException(String code, String message, String details) {
        this.code = code;
        this.message = message;
        this.details = details;
    }

    @Override
    public final String getMessage() {
        return this.message;
    }
}
