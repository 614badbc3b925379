package webview.bridge;

/**
 * Stand-in for webview_flutter's a reply callback of a WebViewClient call.
 */
public final class CallbackResult {
    public final int kind;

    public CallbackResult(int kind) {
        this.kind = kind;
    }
}
