package session;

/**
 * Stand-in for a Media3 session internal: the store it persists to.
 */
public class SessionPersister {
    public SessionStore store;
}
