package store;

import sync.SynchronizationGuard;

/**
 * Stand-in for Firebase transport's SQLite event store as a guard: runs a critical section.
 */
public class SQLiteEventStore implements SynchronizationGuard {
    public void runCriticalSection(Runnable section) {
        section.run();
    }
}
