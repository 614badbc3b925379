package codec;

/**
 * Stand-in for CameraX's Encoder.SurfaceInput.
 */
public interface SurfaceInput {
}
