package scheduler;

import backend.TransportBackend;
import java.util.Map;
import java.util.logging.Logger;
import sync.SynchronizationGuard;

/**
 * Stand-in for Firebase transport's DefaultScheduler: its backends and guard.
 */
public class EventScheduler {
    public static final Logger LOGGER = Logger.getLogger(EventScheduler.class.getName());
    public Map<String, TransportBackend> backendRegistry;
    public SynchronizationGuard guard;
}
