package media;

import commands.CallbackInfo;

/**
 * Stand-in for a Media3 session internal: a command handled for a controller.
 */
public interface CoroutineHandler {
    void handle(Object session, Object controller, CallbackInfo info);
}
