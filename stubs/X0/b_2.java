package X0;

/**
 * Stand-in for an R8 enum helper: the name of an int-coded state.
 */
public final class b_2 {
    public static String C(int state) {
        return String.valueOf(state);
    }
}
