package scheduler;

import transport.TransportContext;

/**
 * Stand-in for a Firebase transport internal: the critical section that reschedules an upload.
 */
public final class RescheduleTask implements Runnable {
    public final int attemptNumber;
    public final Uploader uploader;
    public final TransportContext transportContext;

    public RescheduleTask(int attemptNumber, Uploader uploader, TransportContext transportContext) {
        this.attemptNumber = attemptNumber;
        this.uploader = uploader;
        this.transportContext = transportContext;
    }

    @Override
    public void run() {
    }
}
