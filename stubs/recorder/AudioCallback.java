package recorder;

/**
 * Stand-in for CameraX's AudioStream callback.
 */
public interface AudioCallback {
}
