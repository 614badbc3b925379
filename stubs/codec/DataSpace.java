package codec;

/**
 * Stand-in for CameraX's encoder data space.
 */
public enum DataSpace {
    UNSPECIFIED, SDR
}
