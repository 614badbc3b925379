package emoji;

/**
 * Stand-in for EmojiCompat's MetadataRepoLoaderCallback: the load-state callback.
 */
public abstract class MetadataRepoLoaderCallback {
    public abstract void onFailed(Throwable throwable);
}
