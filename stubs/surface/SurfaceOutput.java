package surface;

/**
 * Stand-in for CameraX's preview surface provider.
 */
public interface SurfaceOutput {
}
