package tasks;

/**
 * Stand-in for a CameraX internal: a future callback over one object.
 */
public final class TaskCallback {
    public final int kind;
    public final Object target;

    public TaskCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
}
