package surface;

import java.util.List;

/**
 * Stand-in for a CameraX internal: pending surface-update callbacks and their source.
 */
public class SurfaceUpdateController {
    public SurfaceUpdateSource source;
    public List<Object> pendingCallbacks;
}
