package b1;

import c3.i_2;
import i3.h_2;

/**
 * Stand-in for a Firebase transport internal: the critical section that reschedules an upload.
 */
public final class B_2 implements Runnable {
    public final int attemptNumber;
    public final h_2 uploader;
    public final i_2 transportContext;

    public B_2(int attemptNumber, h_2 uploader, i_2 transportContext) {
        this.attemptNumber = attemptNumber;
        this.uploader = uploader;
        this.transportContext = transportContext;
    }

    @Override
    public void run() {
    }
}
