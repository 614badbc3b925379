/*
 * Defers an onReceivedError report, with its integer code, description and failing URL, until run
 * forwards it to the client's Flutter API. kind 0 treats the client as a WebViewClientDelegate and
 * replies with tag 3; any other kind treats it as a WebViewClientWrapper and replies with tag 4.
 */
package webview.bridge;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class WebViewCallbackTask implements Runnable {
    public final WebViewClient client;
    public final String description;
    public final String failingUrl;
    /**
     * Passed unchanged as the integer error argument of onReceivedError.
     */
    public final int identifier;
    public final int kind;
    public final WebView webView;

    public WebViewCallbackTask(WebViewClient webViewClient, WebView webView, int identifier, String description, String failingUrl, int kind) {
        this.kind = kind;
        this.client = webViewClient;
        this.webView = webView;
        this.identifier = identifier;
        this.description = description;
        this.failingUrl = failingUrl;
    }

    // kind selects which client type forwards the error to the Flutter side
    public final void run() {
        switch (this.kind) {
            case 0: {
                WebViewClientDelegate delegate = (WebViewClientDelegate) this.client;
                delegate.api.onReceivedError(delegate, this.webView, this.identifier, this.description, this.failingUrl, new WebViewCallbackReply(3));
                return;
            }
            // Any nonzero kind reaches this branch, so client must then be a WebViewClientWrapper
            // or the cast throws.
            default: {
                WebViewClientWrapper wrapper = (WebViewClientWrapper) this.client;
                wrapper.api.onReceivedError(wrapper, this.webView, this.identifier, this.description, this.failingUrl, new WebViewCallbackReply(4));
                return;
            }
        }
    }
}
