package completer;

import concurrent.PendingFuture;

/**
 * Stand-in for CameraX's CallbackToFutureAdapter future: keeps its resolver.
 */
public final class CompleterFuture implements PendingFuture {
    public final Object resolver;

    public CompleterFuture(Object resolver) {
        this.resolver = resolver;
    }
}
