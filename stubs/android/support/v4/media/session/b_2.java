package android.support.v4.media.session;

import completer.CompleterFuture;

/**
 * Stand-in for CameraX's CallbackToFutureAdapter.getFuture: a future over its resolver.
 */
public final class b_2 {
    public static CompleterFuture r(Object resolver) {
        return new CompleterFuture(resolver);
    }
}
