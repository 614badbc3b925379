package surface;

/**
 * Stand-in for a library callback of one int value.
 */
public interface IntCallback {
    void onValue(int value);
}
