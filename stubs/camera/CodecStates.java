package camera;

/**
 * Stand-in for an R8 enum helper: the ordinal of an int-coded state (states count from 1).
 */
public final class CodecStates {
    public static int ordinal(int state) {
        return state - 1;
    }
}
