package playback;

import android.media.AudioAttributes;

/**
 * Stand-in for Media3's AudioFocusManager: focus state, attributes and player control.
 */
public abstract class AudioFocusManager {
    public PlayerControl playerControl;
    public AudioAttributes audioAttributes;

    public abstract void setFocusState(int focusState);

    public abstract void abandonFocus();
}
