package scheduler;

import android.content.Context;
import store.EventStore;
import sync.SynchronizationGuard;
import transport.TransportContext;

/**
 * Stand-in for Firebase transport's Uploader: context, store, scheduler and guard.
 */
public abstract class Uploader {
    /** The application context. */
    public Context a;
    public EventStore eventStore;
    public WorkScheduler workScheduler;
    public SynchronizationGuard guard;

    /** Uploads the context's events; the attempt number counts the tries so far. */
    public abstract void a(TransportContext transportContext, int attemptNumber);
}
