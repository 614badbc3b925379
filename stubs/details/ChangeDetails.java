package details;

/**
 * Stand-in for a Media3 session internal: the details of a change.
 */
public interface ChangeDetails {
}
