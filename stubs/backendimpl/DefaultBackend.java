package backendimpl;

import backend.TransportBackend;
import transport.EventInternal;

/**
 * Stand-in for Firebase transport's CCT backend: decorates an event.
 */
public abstract class DefaultBackend implements TransportBackend {
    public abstract EventInternal decorate(EventInternal event);
}
