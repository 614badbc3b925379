package scan;

import results.PendingResult;

/**
 * Answers a failed document-scanner call on the UI thread: kind 3 when corner detection failed,
 * kind 4 when the correction of a photo failed.
 */
public final class ScanErrorRunnable implements Runnable {
    public final PendingResult result;
    public final int kind;

    public ScanErrorRunnable(PendingResult result, int kind) {
        this.result = result;
        this.kind = kind;
    }

    // kind selects which step the error reply names
    public final void run() {
        switch (this.kind) {
            case 3:
                this.result.error("DETECT_FAILED", "文档边缘检测失败", null);
                return;
            default:
                this.result.error("CORRECT_FAILED", "文档校正失败", null);
                return;
        }
    }
}
