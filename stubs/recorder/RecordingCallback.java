package recorder;

/**
 * Stand-in for a CameraX internal: a surface-update callback.
 */
public interface RecordingCallback {
}
