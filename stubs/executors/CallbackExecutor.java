package executors;

import java.util.concurrent.Executor;

/**
 * Stand-in for a CameraX internal: a callback executor.
 */
public interface CallbackExecutor extends Executor {
}
