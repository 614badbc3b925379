package b1;

/**
 * Stand-in for a Firebase transport internal: a critical section over one object.
 */
public final class I_2 implements Runnable {
    public final int kind;
    public final Object target;

    public I_2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
    }
}
