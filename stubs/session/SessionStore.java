package session;

import java.util.Map;

/**
 * Stand-in for a Media3 session internal: stored snapshots by message id.
 */
public class SessionStore {
    public Map<Integer, SessionSnapshot> entries;
}
