package common;

import camera2.TrackBuilder;
import tracks.TrackSet;

/**
 * Stand-in for a Media3 internal: the playback info of the tracks.
 */
public class PlaybackInfo {
    public TrackBuilder trackBuilder;
    public TrackSet trackSet;
}
