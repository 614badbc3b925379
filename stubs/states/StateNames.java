package states;

/**
 * Stand-in for an R8 enum helper: the name of an int-coded state.
 */
public final class StateNames {
    public static String nameOf(int state) {
        return String.valueOf(state);
    }
}
