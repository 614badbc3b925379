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

    public final void run() {
        this.result.success(Boolean.valueOf(this.optimized));
    }
}
