package F5;

/**
 * Stand-in for a CameraX Preconditions helper: checkState.
 */
public final class v_2 {
    public static void k(Object message, boolean state) {
        if (!state) {
            throw new IllegalStateException(String.valueOf(message));
        }
    }
}
