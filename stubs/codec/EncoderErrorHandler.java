package codec;

/**
 * Stand-in for CameraX's encoder callback of errors.
 */
public interface EncoderErrorHandler {
    void onError(EncoderException exception);
}
