package optimize;

import results.PendingResult;

/**
 * Answers an optimizeJpeg call on the UI thread (kind 2) with whether the optimised copy was written.
 */
public final class OptimizeResultRunnable implements Runnable {
    public final PendingResult result;
    public final boolean optimized;
    public final int kind;

    public OptimizeResultRunnable(PendingResult result, boolean optimized, int kind) {
        this.result = result;
        this.optimized = optimized;
        this.kind = kind;
    }

    // kind selects the reply; kind 2 is the only one this program posts
    public final void run() {
        switch (this.kind) {
            default:
                this.result.success(Boolean.valueOf(this.optimized));
                return;
        }
    }
}
