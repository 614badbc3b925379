package session;

/**
 * Stand-in for a Media3 session internal: the current id and the controller.
 */
public class SessionContext {
    public SessionController controller;
    public String currentId;
}
