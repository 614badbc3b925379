package request;

/**
 * Stand-in for the photo picker contract's request (media type, item limit, multiple choice, filter).
 */
public final class PickerOptions {
    public Object mediaType;
    public int maxItems;
    public boolean allowMultiple;
    public Object filter;
}
