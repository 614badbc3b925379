package format;

/**
 * Stand-in for a Kotlin string template: the value between a prefix and a suffix.
 */
public final class CodecStates {
    public static String wrap(int value, String prefix, String suffix) {
        return prefix + value + suffix;
    }
}
