package store;

import surface.SurfaceCallback;

/**
 * Stand-in for Firebase transport's event store: runs a step in a transaction.
 */
public interface EventStore {
    void runInTransaction(SurfaceCallback step);
}
