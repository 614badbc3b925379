package emoji;

import android.content.Context;

/**
 * Stand-in for EmojiCompat's DefaultEmojiCompatConfig: the font request config of the emoji loader.
 */
public final class DefaultEmojiCompatConfig {
    /** This program bundles no downloadable emoji font provider, so there is no config. */
    public static FontRequestResult create(Context context) {
        return null;
    }
}
