package camera;

import android.os.Looper;

/**
 * Stand-in for CameraX's Threads: the main-thread check.
 */
public final class Threads {
    public static boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }
}
