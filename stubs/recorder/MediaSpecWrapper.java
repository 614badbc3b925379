package recorder;

/**
 * Stand-in for CameraX's MediaSpec: its video spec.
 */
public class MediaSpecWrapper {
    public VideoSpec videoSpec;
}
