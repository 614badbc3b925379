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

    // kind selects which scanner reply value carries
    public final void run() {
        switch (this.kind) {
            case 28:
                // the corner list goes back as it is; an empty list means no paper was found
                this.result.success(this.value);
                return;
            default:
                // kind 29: the absolute path of the corrected JPEG
                this.result.success(this.value);
                return;
        }
    }
}
