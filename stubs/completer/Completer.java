package completer;

/**
 * Stand-in for CameraX's CallbackToFutureAdapter.Completer.
 */
public interface Completer {
    void set(Object value);

    void setException(Throwable throwable);
}
