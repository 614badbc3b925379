package surface;

/**
 * Stand-in for CameraX/Firebase transport internals: a task over three arguments.
 */
public final class SurfaceCallback {
    public final Object first;
    public final Object second;
    public final Object third;
    public final int kind;

    public SurfaceCallback(Object first, Object second, Object third, int kind) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.kind = kind;
    }
}
