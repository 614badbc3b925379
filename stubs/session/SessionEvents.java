package session;

/**
 * Stand-in for a Media3 session internal: the events of a session.
 */
public interface SessionEvents {
    SessionSnapshot snapshot();

    int messageId();
}
