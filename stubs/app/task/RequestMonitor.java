package app.task;

import java.util.List;

/**
 * Stand-in for a CameraX internal: the monitor that keeps a capture request's pending futures.
 */
public class RequestMonitor {
    public List<Object> pendingFutures;
}
