package session;

/**
 * Stand-in for a Media3 session internal: a dispatcher and its owner.
 */
public class SessionDispatcher {
    public SessionOwner owner;
}
