package camera;

import java.util.List;

/**
 * Stand-in for a CameraX internal: a capture session with its deferrable surfaces.
 */
public abstract class CaptureSession {
    public Object stateLock;
    public List<AutoCloseable> surfaces;

    public abstract boolean isOpen();

    public abstract void debugLog(String message);
}
