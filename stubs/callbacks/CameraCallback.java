package callbacks;

/**
 * Stand-in for a CameraX internal: a capture callback.
 */
public interface CameraCallback {
}
