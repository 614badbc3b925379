/*
 * Packs four untyped arguments and an integer kind into one Runnable, so a deferred callback can
 * be handed to an executor or another thread and run later. run casts the arguments back to the
 * types that kind expects and forwards them. WebView client events go to the client's Flutter API,
 * scan and optimize results are posted to a pending result on the UI thread, a decoded bitmap may
 * update a thumbnail, and camera capture events reach a stored callback. Every kind the switch
 * does not name is treated as a capture failure. Callers must pass arguments in the order and
 * types their kind expects, or run throws a ClassCastException.
 */
package webview.bridge;

import android.graphics.Bitmap;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Message;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.ImageView;

import callbacks.CameraCallback;
import camera.CameraCaptureHandler;
import camera.CaptureRequestHolder;
import channel.ChannelRequest;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import details.ChangeDetails;
import errors.WebResourceErrorInfo;
import listener.SessionChange;
import listener.SessionListener;
import messaging.MessageCodec;
import messaging.Messenger;
import messaging.MethodCallRequest;
import optimize.OptimizeResultRunnable;
import results.PendingResult;
import registry.ApiRegistrar;
import scan.ScanErrorRunnable;
import session.SessionHolder;
import task.TaskEntry;
import transport.MessageChannel;

import com.v20262972.uch.LosslessImageOptimizer;
import com.v20262972.uch.MainActivity;
import com.v20262972.uch.OrderedPhotoPickerActivity;
import com.v20262972.uch.PaperDocumentScanner;

import java.io.File;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;

public final class WebCallbackTask implements Runnable {
    /**
     * The meaning of each argument depends on kind; for kind 8 the four are the capture handler,
     * the request holder, the executor and the callback.
     */
    public final Object arg0;
    public final Object arg1;
    public final Object arg2;
    public final Object arg3;
    /**
     * Valid values are 0 to 16 for the named cases; any other value, including 17 or a negative
     * number, falls to the capture-failure branch.
     */
    public final int kind;

    public WebCallbackTask(Object arg0, Object arg1, Object arg2, Object arg3, int kind) {
        this.kind = kind;
        this.arg0 = arg0;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
    }

    // kind selects which deferred callback the four arguments belong to
    public final void run() {
        switch (this.kind) {
            // Unlike kinds 1 to 3, the compat request error is not sent through a named API
            // method; the channel message is built here from the registrar's messenger and codec.
            case 0: {
                WebViewClientDelegate delegate = (WebViewClientDelegate) this.arg0;
                WebView webView = (WebView) this.arg1;
                WebResourceRequest request = (WebResourceRequest) this.arg2;
                WebResourceErrorInfo error = (WebResourceErrorInfo) this.arg3;
                WebViewClientFlutterApi api = delegate.api;
                // Delegate-based kinds (0 to 3) build their reply with tag 3, while wrapper-based
                // kinds (4 to 7) use tag 4.
                WebViewCallbackReply reply = new WebViewCallbackReply(3);
                ApiRegistrar registrar = api.registrar;
                Messenger messenger = registrar.binaryMessenger;
                MessageCodec codec = registrar.getCodec();
                // The four objects go out as one list in the order delegate, view, request, error,
                // which is the argument order of the channel message.
                new MessageChannel(messenger,
                        "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedRequestErrorCompat", codec,
                        null, 19).send(CollectionsKt.listOf(delegate, webView, request, error), new ReplyHandler(17, reply));
                return;
            }
            // Kinds 1 to 3 forward a delegate's HTTP error, form resubmission and SSL error to the
            // matching API method.
            case 1: {
                WebViewClientDelegate delegate = (WebViewClientDelegate) this.arg0;
                delegate.api.onReceivedHttpError(delegate, (WebView) this.arg1, (WebResourceRequest) this.arg2, (WebResourceResponse) this.arg3, new WebViewCallbackReply(3));
                return;
            }
            case 2: {
                WebViewClientDelegate delegate = (WebViewClientDelegate) this.arg0;
                delegate.api.onFormResubmission(delegate, (WebView) this.arg1, (Message) this.arg2, (Message) this.arg3, new WebViewCallbackReply(3));
                return;
            }
            case 3: {
                WebViewClientDelegate delegate = (WebViewClientDelegate) this.arg0;
                delegate.api.onReceivedSslError(delegate, (WebView) this.arg1, (SslErrorHandler) this.arg2, (SslError) this.arg3, new WebViewCallbackReply(3));
                return;
            }
            // Kinds 4, 5 and 7 forward the same events as kinds 1 to 3, but for a
            // WebViewClientWrapper.
            case 4: {
                WebViewClientWrapper wrapper = (WebViewClientWrapper) this.arg0;
                wrapper.api.onFormResubmission(wrapper, (WebView) this.arg1, (Message) this.arg2, (Message) this.arg3, new WebViewCallbackReply(4));
                return;
            }
            case 5: {
                WebViewClientWrapper wrapper = (WebViewClientWrapper) this.arg0;
                wrapper.api.onReceivedSslError(wrapper, (WebView) this.arg1, (SslErrorHandler) this.arg2, (SslError) this.arg3, new WebViewCallbackReply(4));
                return;
            }
            // Mirrors kind 0 for a wrapper. It carries the framework WebResourceError instead of
            // the compat error info, and sends on the non-compat channel name with ReplyHandler
            // tag 18.
            case 6: {
                WebViewClientWrapper wrapper = (WebViewClientWrapper) this.arg0;
                WebView webView = (WebView) this.arg1;
                WebResourceRequest request = (WebResourceRequest) this.arg2;
                WebResourceError error = (WebResourceError) this.arg3;
                WebViewClientFlutterApi api = wrapper.api;
                WebViewCallbackReply reply = new WebViewCallbackReply(4);
                ApiRegistrar registrar = api.registrar;
                Messenger messenger = registrar.binaryMessenger;
                MessageCodec codec = registrar.getCodec();
                new MessageChannel(messenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedRequestError",
                        codec, null, 19).send(CollectionsKt.listOf(wrapper, webView, request, error), new ReplyHandler(18, reply));
                return;
            }
            case 7: {
                WebViewClientWrapper wrapper = (WebViewClientWrapper) this.arg0;
                wrapper.api.onReceivedHttpError(wrapper, (WebView) this.arg1, (WebResourceRequest) this.arg2, (WebResourceResponse) this.arg3, new WebViewCallbackReply(4));
                return;
            }
            // Submits the capture request holder on the given executor, with the callback that
            // receives its events.
            case 8:
                ((CameraCaptureHandler) this.arg0).submit((CaptureRequestHolder) this.arg1, (Executor) this.arg2, (CameraCallback) this.arg3);
                return;
            // Kinds 9 and 13 do the same thing: they report an error to the channel request's
            // result, with arg1 as the code, arg2 as the message and arg3 as the details.
            case 9: {
                ChannelRequest channelRequest = (ChannelRequest) this.arg0;
                channelRequest.result.error((String) this.arg1, (String) this.arg2, this.arg3);
                return;
            }
            // The scan result is posted back with runOnUiThread, so the scan itself can run off
            // the UI thread; arg0 is the image path to scan.
            case 10: {
                String path = (String) this.arg0;
                MainActivity mainActivity = (MainActivity) this.arg1;
                MethodCallRequest methodCallRequest = (MethodCallRequest) this.arg2;
                PendingResult pendingResult = (PendingResult) this.arg3;
                try {
                    PaperDocumentScanner scanner = PaperDocumentScanner.INSTANCE;
                    File cacheDir = mainActivity.getCacheDir();
                    // Each list element must be a Number. For example, [0, 0, 1, 0, 1, 1, 0, 1]
                    // becomes a double[8] with the same values.
                    Collection collection = (List) methodCallRequest.argument("corners");
                    // corner coordinates are optional; without them the scanner gets null
                    double[] corners;
                    if (collection != null) {
                        corners = new double[collection.size()];
                        int index = 0;
                        Iterator iterator = collection.iterator();
                        while (iterator.hasNext()) {
                            corners[index] = ((Number) iterator.next()).doubleValue();
                            index++;
                        }
                    } else {
                        corners = null;
                    }
                    // previewAspectRatio is read as a boxed Double, so it may be absent and reach
                    // the scanner as null.
                    String result = scanner.scanToFile(path, cacheDir, corners, (Double) methodCallRequest.argument("previewAspectRatio"));
                    // The scanner's string result is delivered to the pending result on the UI
                    // thread.
                    mainActivity.runOnUiThread(new ScanResultRunnable(29, pendingResult, result));
                } catch (Exception e) {
                    // Any Exception here, including a ClassCastException from a non-numeric
                    // corner, is reported through ScanErrorRunnable; the exception object itself
                    // is not passed on.
                    mainActivity.runOnUiThread(new ScanErrorRunnable(pendingResult, 4));
                }
                return;
            }
            case 11: {
                String sourcePath = (String) this.arg0;
                String targetPath = (String) this.arg1;
                MainActivity activity = (MainActivity) this.arg2;
                PendingResult pendingResult = (PendingResult) this.arg3;
                // Starts as false, so an exception from the optimizer leaves the reported value
                // false.
                boolean optimized = false;
                try {
                    optimized = LosslessImageOptimizer.INSTANCE.optimizeNative(sourcePath, targetPath);
                } catch (Exception e) {
                    // a failed optimization is reported as false
                }
                // The boolean outcome reaches the pending result on the UI thread whether or not
                // optimization succeeded.
                activity.runOnUiThread(new OptimizeResultRunnable(pendingResult, optimized, 2));
                return;
            }
            // Applies a decoded bitmap to a picker thumbnail. The isDestroyed check keeps a late
            // decode from updating a view of an activity that has already finished.
            case 12: {
                OrderedPhotoPickerActivity activity = (OrderedPhotoPickerActivity) this.arg0;
                ImageView imageView = (ImageView) this.arg1;
                Uri uri = (Uri) this.arg2;
                Bitmap bitmap = (Bitmap) this.arg3;
                // only show the bitmap if the view still belongs to the same uri
                if (!activity.isDestroyed() && Intrinsics.areEqual(imageView.getTag(), uri)) {
                    imageView.setImageBitmap(bitmap);
                }
                return;
            }
            case 13: {
                ChannelRequest channelRequest = (ChannelRequest) this.arg0;
                channelRequest.result.error((String) this.arg1, (String) this.arg2, this.arg3);
                return;
            }
            // The session is read from the holder when run executes, not when the task is built,
            // so the listener sees the holder's session at delivery time.
            case 14: {
                SessionHolder sessionHolder = (SessionHolder) this.arg0;
                SessionListener listener = (SessionListener) this.arg1;
                SessionChange change = (SessionChange) this.arg2;
                ChangeDetails details = (ChangeDetails) this.arg3;
                listener.onSessionChanged(sessionHolder.session, change, details);
                return;
            }
            // Kinds 15, 16 and the default branch pass camera capture events through to the
            // callback stored in the task entry.
            case 15:
                ((TaskEntry) this.arg0).callback.onCaptureCompleted((CameraCaptureSession) this.arg1, (CaptureRequest) this.arg2, (TotalCaptureResult) this.arg3);
                return;
            case 16:
                ((TaskEntry) this.arg0).callback.onCaptureProgressed((CameraCaptureSession) this.arg1, (CaptureRequest) this.arg2, (CaptureResult) this.arg3);
                return;
            // Reached for every kind not listed above, so arg3 must then be a CaptureFailure.
            default:
                ((TaskEntry) this.arg0).callback.onCaptureFailed((CameraCaptureSession) this.arg1, (CaptureRequest) this.arg2, (CaptureFailure) this.arg3);
                return;
        }
    }
}
