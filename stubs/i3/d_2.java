package i3;

import c3.i_2;

/**
 * Stand-in for Firebase transport's WorkScheduler.
 */
public interface d_2 {
    void a(i_2 transportContext, int attemptNumber, boolean force);
}
