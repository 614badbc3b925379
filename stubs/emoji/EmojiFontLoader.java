package emoji;

import android.content.Context;

/**
 * Stand-in for EmojiCompat's initializer task: the context it loads for.
 */
public class EmojiFontLoader {
    public Context context;
}
