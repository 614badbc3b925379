package j3;

import k3.c_2;

/**
 * Stand-in for Firebase transport's SQLite event store as a guard: runs a critical section.
 */
public class j implements c_2 {
    public void o(Runnable section) {
        section.run();
    }
}
