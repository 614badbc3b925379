package playback;

/**
 * Stand-in for Media3's ExoPlayer internals: play-when-ready.
 */
public interface Player {
    void updatePlayWhenReady(int playWhenReadyChangeReason, int playerCommand, boolean playWhenReady);

    boolean isPlayWhenReady();
}
