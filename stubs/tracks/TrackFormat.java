package tracks;

/**
 * Stand-in for a Media3 internal: a track format.
 */
public interface TrackFormat {
}
