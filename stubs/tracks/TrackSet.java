package tracks;

/**
 * Stand-in for a Media3 internal: the player's track state.
 */
public interface TrackSet {
}
