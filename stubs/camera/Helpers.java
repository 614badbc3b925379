package camera;

import android.os.Looper;
import java.io.InputStream;
import java.io.OutputStream;
import kotlin.io.ByteStreamsKt;

/**
 * Stand-in for CameraX/EmojiCompat helpers: a load-state callback, the stream copy and the main-thread check.
 */
public abstract class Helpers {
    public abstract void onFailed(Throwable throwable);

    public static void copy(InputStream input, OutputStream output) {
        ByteStreamsKt.copyTo(input, output, 8192);
    }

    public static boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }
}
