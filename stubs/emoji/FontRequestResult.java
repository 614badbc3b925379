package emoji;

/**
 * Stand-in for EmojiCompat's font-request config: its loader.
 */
public class FontRequestResult {
    public EmojiCompatState loader;
}
