package codec;

/**
 * Stand-in for a CameraX internal: a posted encoder notification.
 */
public final class EncoderTask implements Runnable {
    public final EncoderErrorHandler handler;
    public final int kind;

    public EncoderTask(EncoderErrorHandler handler, int kind) {
        this.handler = handler;
        this.kind = kind;
    }

    @Override
    public void run() {
    }
}
