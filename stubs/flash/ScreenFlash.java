package flash;

/**
 * Stand-in for CameraX's ScreenFlash: applies the flash UI until a deadline.
 */
public interface ScreenFlash {
    void apply(long expirationTimeMillis, ScreenFlashListener listener);
}
