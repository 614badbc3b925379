package camera2;

import collect.ImmutableTrackList;
import media.ExecutorHolder;
import tracks.TrackFormat;
import tracks.TrackSet;

/**
 * Stand-in for a Media3 internal: the tracks of the playback state and its timeline update.
 */
public abstract class TrackBuilder {
    public Object tracks;
    public Object firstTrack;
    public Object selectedTrack;
    public Object currentTrack;
    public Object format;

    public static Object resolve(TrackSet trackSet, ImmutableTrackList tracks, ExecutorHolder firstTrack, TrackFormat format) {
        return firstTrack;
    }

    public abstract void update(Object timeline);
}
