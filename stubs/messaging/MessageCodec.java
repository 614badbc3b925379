package messaging;

/**
 * Stand-in for the Flutter embedding's message codec.
 */
public interface MessageCodec {
}
