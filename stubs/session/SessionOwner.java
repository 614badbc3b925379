package session;

/**
 * Stand-in for a Media3 session internal: the owner of a dispatcher.
 */
public class SessionOwner {
    public Object context;
}
