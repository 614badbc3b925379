package playback;

/**
 * Stand-in for Media3's player control of the audio-focus manager.
 */
public class PlayerControl {
    public Player player;
}
