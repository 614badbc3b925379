package app.task;

/**
 * Stand-in for a CameraX internal: a capture-request listener.
 */
public class CameraCaptureCallbackHolder {
}
