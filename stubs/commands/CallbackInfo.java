package commands;

/**
 * Stand-in for a Media3 session internal: a controller's command info.
 */
public interface CallbackInfo {
}
