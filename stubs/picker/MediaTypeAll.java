package picker;

/**
 * Stand-in for the photo picker contract's "images and videos" media type (a Kotlin object).
 */
public final class MediaTypeAll {
    public static final MediaTypeAll INSTANCE = new MediaTypeAll();

    private MediaTypeAll() {
    }
}
