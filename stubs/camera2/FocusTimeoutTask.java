package camera2;

/**
 * Stand-in for a CameraX internal: a focus timeout or auto-cancel task.
 */
public final class FocusTimeoutTask implements Runnable {
    public final int kind;
    public final long counter;
    public final FocusMeteringTask task;

    public FocusTimeoutTask(int kind, long counter, FocusMeteringTask task) {
        this.kind = kind;
        this.counter = counter;
        this.task = task;
    }

    @Override
    public void run() {
    }
}
