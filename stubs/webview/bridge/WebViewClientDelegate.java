package webview.bridge;

import android.webkit.WebViewClient;

/**
 * Stand-in for webview_flutter's WebViewClient proxy (compat) that reports to the Dart side.
 */
public class WebViewClientDelegate extends WebViewClient {
    public WebViewClientFlutterApi api;
}
