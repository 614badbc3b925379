package executors;

import java.util.concurrent.ScheduledExecutorService;

/**
 * Stand-in for CameraX's scheduling executor.
 */
public interface SchedulingExecutor extends ScheduledExecutorService {
}
