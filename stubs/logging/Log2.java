package logging;

import android.util.Log;

/**
 * Stand-in for CameraX's Logger.
 */
public final class Log2 {
    /**
     * These log unconditionally, without CameraX Logger's minimum-level check.
     */
    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void error(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
