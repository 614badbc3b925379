package collect;

import java.util.List;

/**
 * Stand-in for a Media3 internal: a snapshot list of tracks.
 */
public interface TrackListSnapshot extends List<Object> {
}
