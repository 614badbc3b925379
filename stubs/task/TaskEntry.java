package task;

import android.hardware.camera2.CameraCaptureSession;

/**
 * Stand-in for a CameraX internal: a capture callback entry.
 */
public class TaskEntry {
    public CameraCaptureSession.CaptureCallback callback;
}
