package codec;

/**
 * Stand-in for a CameraX internal: a holder of an encoder.
 */
public class CodecDecoder {
    public CodecSession session;
}
