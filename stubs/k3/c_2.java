package k3;

/**
 * Stand-in for Firebase transport's SynchronizationGuard.
 */
public interface c_2 {
}
