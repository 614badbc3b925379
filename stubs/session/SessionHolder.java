package session;

/**
 * Stand-in for a Media3 session internal: a session.
 */
public class SessionHolder {
    public Object session;
}
