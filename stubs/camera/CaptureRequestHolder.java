package camera;

/**
 * Stand-in for a CameraX internal: a capture request.
 */
public interface CaptureRequestHolder {
}
