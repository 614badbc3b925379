package futures;

import concurrent.PendingFuture;
import java.util.concurrent.Executor;

/**
 * Stand-in for CameraX's Futures: a plain stand-in, callbacks are not attached.
 */
public final class FutureUtils {
    public static void addCallback(PendingFuture future, Object callback, Executor executor) {
    }

    public static PendingFuture nonCancellationPropagating(PendingFuture future) {
        return future;
    }
}
