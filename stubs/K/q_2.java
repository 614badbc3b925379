package K;

import android.util.Log;

/**
 * Stand-in for CameraX's Logger: warn, error and debug.
 */
public final class q_2 {
    public static void S(String tag, String message) {
        Log.w(tag, message);
    }

    public static void r(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }

    public static void n(String tag, String message) {
        Log.d(tag, message);
    }
}
