package surface;

import java.util.List;

/**
 * Stand-in for a CameraX internal: the listeners of surface updates.
 */
public class SurfaceUpdateSource {
    public List<Object> listeners;
}
