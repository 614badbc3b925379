package sync;

/**
 * Stand-in for Firebase transport's SynchronizationGuard.
 */
public interface SynchronizationGuard {
}
