package j3;

/**
 * Stand-in for Firebase transport's EventStore.
 */
public interface d_2 {
}
