package webview.bridge;

import android.webkit.WebViewClient;

/**
 * Stand-in for webview_flutter's WebViewClient proxy (platform) that reports to the Dart side.
 */
public class WebViewClientWrapper extends WebViewClient {
    public WebViewClientFlutterApi api;
}
