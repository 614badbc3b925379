package codec;

/**
 * Stand-in for CameraX's EncodeException.
 */
public class EncoderException extends Exception {
    public EncoderException(String message, Throwable cause) {
        super(message, cause);
    }
}
