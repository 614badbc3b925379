package k3;

/**
 * Stand-in for Firebase transport's SynchronizationException.
 */
public class a_2 extends RuntimeException {
}
