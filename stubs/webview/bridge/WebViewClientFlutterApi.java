/*
 * Declares WebViewClient event callbacks, each taking the client, the view, the event's details
 * and a reply object, with no bodies here.
 */
package webview.bridge;

import android.net.http.SslError;
import android.os.Message;
import android.webkit.ClientCertRequest;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import registry.ApiRegistrar;

/**
 * Stand-in for webview_flutter's Pigeon API of WebViewClient callbacks.
 */
public abstract class WebViewClientFlutterApi {
    public ApiRegistrar registrar;

    public abstract void onReceivedClientCertRequest(WebViewClient client, WebView view, ClientCertRequest request, CallbackResult reply);

    public abstract void onResourceRequest(WebViewClient client, WebView view, WebResourceRequest request, CallbackResult reply);

    public abstract void onReceivedHttpError(WebViewClient client, WebView view, WebResourceRequest request, WebResourceResponse response, WebViewCallbackReply reply);

    public abstract void onFormResubmission(WebViewClient client, WebView view, Message dontResend, Message resend, WebViewCallbackReply reply);

    public abstract void onReceivedSslError(WebViewClient client, WebView view, SslErrorHandler handler, SslError error, WebViewCallbackReply reply);

    public abstract void onReceivedError(WebViewClient client, WebView view, int errorCode, String description, String failingUrl, WebViewCallbackReply reply);
}
