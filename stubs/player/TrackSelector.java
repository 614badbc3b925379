package player;

import common.PlaybackInfo;

/**
 * Stand-in for a Media3 internal: the player's playback info.
 */
public class TrackSelector {
    public PlaybackInfo playbackInfo;
}
