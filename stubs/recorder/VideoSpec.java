package recorder;

/**
 * Stand-in for CameraX's VideoSpec.
 */
public interface VideoSpec {
}
