package logging;

import android.util.Log;
import java.io.Closeable;
import kotlin.io.CloseableKt;

/**
 * Stand-in for CameraX's Logger, with Kotlin's closeFinally under the same name.
 */
public final class Log2 {
    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void error(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }

    public static void closeFinally(Closeable closeable, Throwable cause) {
        CloseableKt.closeFinally(closeable, cause);
    }
}
