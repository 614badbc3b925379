package camera2;

import flash.ScreenFlash;

/**
 * Stand-in for a CameraX internal: the screen-flash step of a capture.
 */
public class ScreenFlashTask {
    public ScreenFlash screenFlash;
}
