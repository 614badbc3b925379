package emoji;

import java.util.concurrent.Executor;

/**
 * Stand-in for EmojiCompat's font-request loader: its lock, its executor and load.
 */
public abstract class EmojiCompatState {
    public final Object lock = new Object();
    public Executor executor;

    public abstract void load(LoadCallbackTask callback);
}
