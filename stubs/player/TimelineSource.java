package player;

/**
 * Stand-in for a Media3 internal: the current timeline.
 */
public interface TimelineSource {
    Object currentTimeline();
}
