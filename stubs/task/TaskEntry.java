package task;

/**
 * Stand-in for a CameraX internal: a capture callback entry.
 */
public class TaskEntry {
    public Object callback;
}
