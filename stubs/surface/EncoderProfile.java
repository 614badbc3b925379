package surface;

/**
 * Stand-in for CameraX's video encoder profile.
 */
public interface EncoderProfile {
}
