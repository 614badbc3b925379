package camera;

import callbacks.CameraCallback;
import java.util.concurrent.Executor;

/**
 * Stand-in for a CameraX internal: submits a capture request with its callback.
 */
public interface CameraCaptureHandler {
    void submit(CaptureRequestHolder request, Executor executor, CameraCallback callback);
}
