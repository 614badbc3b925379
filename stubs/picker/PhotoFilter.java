package picker;

/**
 * Stand-in for the photo picker contract's "images only" media type (a Kotlin object).
 */
public final class PhotoFilter {
    public static final PhotoFilter INSTANCE = new PhotoFilter();

    private PhotoFilter() {
    }
}
