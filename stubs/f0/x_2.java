package f0;

/**
 * Stand-in for a CameraX internal: a posted encoder-callback notification.
 */
public final class x_2 implements Runnable {
    public final n_2 callback;
    public final int kind;

    public x_2(n_2 callback, int kind) {
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public void run() {
    }
}
