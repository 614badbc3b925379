package webview.bridge;

/**
 * Stand-in for webview_flutter's handler of a Pigeon channel reply.
 */
public final class ReplyHandler {
    public final int kind;
    public final WebViewCallbackReply reply;

    public ReplyHandler(int kind, WebViewCallbackReply reply) {
        this.kind = kind;
        this.reply = reply;
    }
}
