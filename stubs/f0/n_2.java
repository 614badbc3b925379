package f0;

/**
 * Stand-in for CameraX's EncoderCallback.
 */
public interface n_2 {
}
