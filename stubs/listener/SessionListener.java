package listener;

import details.ChangeDetails;

/**
 * Stand-in for a Media3 session internal: a listener of session changes.
 */
public interface SessionListener {
    void onSessionChanged(Object session, SessionChange change, ChangeDetails details);
}
