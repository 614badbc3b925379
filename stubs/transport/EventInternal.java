package transport;

/**
 * Stand-in for Firebase transport's EventInternal.
 */
public interface EventInternal {
}
