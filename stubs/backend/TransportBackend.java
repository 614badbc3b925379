package backend;

/**
 * Stand-in for Firebase transport's TransportBackend.
 */
public interface TransportBackend {
}
