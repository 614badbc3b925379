package camera;

/**
 * Stand-in for a CameraX internal: a request value (dynamic range, session config).
 */
public interface CameraRequest {
}
