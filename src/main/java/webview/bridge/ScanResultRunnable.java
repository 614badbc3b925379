package webview.bridge;

import results.PendingResult;

/**
 * Answers a document-scanner call on the UI thread: kind 28 with the detected corners, kind 29 with
 * the path of the corrected image.
 */
public final class ScanResultRunnable implements Runnable {
    public final int kind;
    public final PendingResult result;
    public final Object value;

    public ScanResultRunnable(int kind, PendingResult result, Object value) {
        this.kind = kind;
        this.result = result;
        this.value = value;
    }

    // Both kinds answer with the value as it is; an empty corner list means no paper was found.
    public final void run() {
        this.result.success(this.value);
    }
}
