package futures;

import concurrent.PendingFuture;

/**
 * Stand-in for CameraX's immediate failed future.
 */
public final class FailedFuture implements PendingFuture {
    public final int kind;
    public final Throwable cause;

    public FailedFuture(int kind, Throwable cause) {
        this.kind = kind;
        this.cause = cause;
    }
}
