package camera2;

/**
 * Stand-in for a CameraX internal: the zoom control and its implementation.
 */
public class CropControl {
    public Object impl;
}
