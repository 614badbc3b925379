package audio;

import app.task.DispatchCallback;
import java.util.concurrent.Executor;

/**
 * Stand-in for CameraX's AudioSource: its state and callback.
 */
public class AudioSource {
    public int state;
    public Executor callbackExecutor;
    public DispatchCallback callback;
}
