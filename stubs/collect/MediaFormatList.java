package collect;

/**
 * Stand-in for a Media3 internal: a list of formats that gives a snapshot.
 */
public interface MediaFormatList {
    TrackListSnapshot snapshot();
}
