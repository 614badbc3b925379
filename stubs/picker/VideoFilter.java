package picker;

/**
 * Stand-in for the photo picker contract's "videos only" media type (a Kotlin object).
 */
public final class VideoFilter {
    public static final VideoFilter INSTANCE = new VideoFilter();

    private VideoFilter() {
    }
}
