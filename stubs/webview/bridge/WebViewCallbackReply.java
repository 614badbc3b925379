package webview.bridge;

/**
 * Stand-in for webview_flutter's a reply callback of a WebViewClient call.
 */
public final class WebViewCallbackReply {
    public final int kind;

    public WebViewCallbackReply(int kind) {
        this.kind = kind;
    }
}
