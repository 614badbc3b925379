package session;

/**
 * Stand-in for a Media3 session internal: a state snapshot.
 */
public interface SessionSnapshot {
}
