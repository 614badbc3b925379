package helpers;

import android.content.Context;
import emoji.FontRequestResult;

/**
 * Stand-in for EmojiCompat/CameraX helpers: the font request of the emoji config and checkState.
 */
public final class MapBuilder {
    /** This program bundles no downloadable emoji font provider, so there is no request. */
    public static FontRequestResult createFontRequest(Context context) {
        return null;
    }

    public static void checkState(String message, boolean state) {
        if (!state) {
            throw new IllegalStateException(message);
        }
    }
}
