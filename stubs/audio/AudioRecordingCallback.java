package audio;

import android.media.AudioManager;

/**
 * Stand-in for CameraX's AudioStream recording callback (API 29).
 */
public class AudioRecordingCallback extends AudioManager.AudioRecordingCallback {
    public final AudioStream stream;

    public AudioRecordingCallback(AudioStream stream) {
        this.stream = stream;
    }
}
