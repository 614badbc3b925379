package camera;

/**
 * Stand-in for CameraX's CameraControl.OperationCanceledException.
 */
public class OperationCanceledException extends Exception {
    public OperationCanceledException(String message) {
        super(message);
    }
}
