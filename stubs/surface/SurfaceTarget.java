package surface;

import surfaceinput.InputSurface;

/**
 * Stand-in for a CameraX internal: an encoder input that takes the input surface.
 */
public interface SurfaceTarget {
    void onInputSurface(InputSurface surface);
}
