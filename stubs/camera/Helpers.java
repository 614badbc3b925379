package camera;

import android.os.Looper;

/**
 * Stand-in for CameraX/EmojiCompat helpers: a load-state callback and the main-thread check.
 */
public abstract class Helpers {
    public abstract void onFailed(Throwable throwable);

    public static boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }
}
