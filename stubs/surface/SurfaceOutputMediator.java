package surface;

/**
 * Stand-in for a lifecycle internal: live data that drops and adds a source.
 */
public interface SurfaceOutputMediator {
    void removeSource(SurfaceOutput source);

    void addSource(SurfaceOutput source);
}
