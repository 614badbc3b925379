package processing;

import camera.CameraRequest;

/**
 * Stand-in for CameraX's OpenGL renderer: init with a request.
 */
public interface Renderer {
    void init(CameraRequest request);
}
