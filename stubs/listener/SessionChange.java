package listener;

/**
 * Stand-in for a Media3 session internal: a change.
 */
public interface SessionChange {
}
