package scheduler;

import transport.TransportContext;

/**
 * Stand-in for Firebase transport's WorkScheduler.
 */
public interface WorkScheduler {
    /** Schedules an upload of the context's events for the given attempt. */
    void a(TransportContext transportContext, int attemptNumber, boolean force);
}
