package emoji;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * Stand-in for EmojiCompat's load callback: the load-state callback and the executor it owns.
 */
public final class LoadCallbackTask {
    public final MetadataRepoLoaderCallback loaderCallback;
    public final ThreadPoolExecutor executor;

    public LoadCallbackTask(MetadataRepoLoaderCallback loaderCallback, ThreadPoolExecutor executor) {
        this.loaderCallback = loaderCallback;
        this.executor = executor;
    }
}
