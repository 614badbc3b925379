package media;

/**
 * Stand-in for a Media3 internal: a track entry.
 */
public interface ExecutorHolder {
}
