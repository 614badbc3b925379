package sync;

/**
 * Stand-in for a Firebase transport internal: a critical section over one object.
 */
public final class CriticalSection implements Runnable {
    public final int kind;
    public final Object target;

    public CriticalSection(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
    }
}
