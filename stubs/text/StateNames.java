package text;

import android.util.Log;

/**
 * Stand-in for R8 enum helpers and Media3's Log: state names and a warning with a value.
 */
public final class StateNames {
    public static String videoSourceStateName(int state) {
        return String.valueOf(state);
    }

    public static String encoderStateName(int state) {
        return String.valueOf(state);
    }

    public static void logWithValue(int value, String message, String tag) {
        Log.w(tag, message + value);
    }
}
