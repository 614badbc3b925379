package completer;

/**
 * Stand-in for CameraX's CallbackToFutureAdapter.getFuture: a future over its resolver.
 */
public final class CallbackToFutureAdapter {
    public static CompleterFuture getFuture(Object resolver) {
        return new CompleterFuture(resolver);
    }
}
