package flash;

/**
 * Stand-in for CameraX's ScreenFlashListener.
 */
public interface ScreenFlashListener {
}
