package playback;

/**
 * Stand-in for Media3's audio-focus listener: its focus manager.
 */
public class AudioFocusListener {
    public AudioFocusManager manager;
}
