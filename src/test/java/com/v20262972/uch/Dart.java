package com.v20262972.uch;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.Map;
import java.util.function.BooleanSupplier;

import results.PendingResult;

/** Plays the Dart side: calls a channel and runs the main looper until the answer comes. */
public final class Dart {
    public static PendingResult call(MainActivity activity, String channel, String method, Map<String, ?> arguments) {
        PendingResult result = activity.messenger.call(channel, method, arguments);
        waitFor(() -> result.answered);
        return result;
    }

    /** Runs the main looper until done holds, for ten seconds at most. */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) fail("no answer in time");
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
