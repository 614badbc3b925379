package w;

/**
 * Stand-in for an R8 enum helper: the ordinal of an int-coded state (states count from 1).
 */
public final class x_2 {
    public static int j(int state) {
        return state - 1;
    }
}
