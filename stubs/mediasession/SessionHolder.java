package mediasession;

/**
 * Stand-in for a Media3 session internal: a session and its controller.
 */
public class SessionHolder {
    public Object session;
    public Object controller;
}
