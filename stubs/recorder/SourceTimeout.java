package recorder;

import java.util.concurrent.Future;

/**
 * Stand-in for a CameraX internal: a cancellable timeout of the recorder.
 */
public class SourceTimeout {
    public boolean cancelled;
    public Future<?> future;
}
