package surface;

/**
 * Stand-in for a CameraX internal: the timebase of a surface request.
 */
public interface SurfaceRequestNode {
}
