package session;

/**
 * Stand-in for a Media3 session internal: the persisted state and save.
 */
public abstract class SessionController {
    public SessionPersister persister;
    public boolean dirty;

    public abstract void save();
}
