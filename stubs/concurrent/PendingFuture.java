package concurrent;

/**
 * Stand-in for Guava's ListenableFuture (bundled with CameraX).
 */
public interface PendingFuture {
}
