package app.task;

/**
 * Stand-in for a CameraX internal: a future callback that keeps its target and one argument.
 */
public class DispatchCallback {
    public final Object target;
    public final Object arg;
    public final int kind;
    public final boolean flag;

    public DispatchCallback(Object target, Object arg, int kind, boolean flag) {
        this.target = target;
        this.arg = arg;
        this.kind = kind;
        this.flag = flag;
    }
}
