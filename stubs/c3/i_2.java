package c3;

/**
 * Stand-in for Firebase transport's TransportContext.
 */
public interface i_2 {
}
