package sync;

/**
 * Stand-in for Firebase transport's SynchronizationException.
 */
public class SynchronizationException extends RuntimeException {
}
