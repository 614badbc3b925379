package emoji;

import camera.Helpers;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Stand-in for EmojiCompat's load callback: the load state and the executor it owns.
 */
public final class LoadCallbackTask {
    public final Helpers state;
    public final ThreadPoolExecutor executor;

    public LoadCallbackTask(Helpers state, ThreadPoolExecutor executor) {
        this.state = state;
        this.executor = executor;
    }
}
