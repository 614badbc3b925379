package audio;

import android.media.AudioRecord;
import executors.CallbackExecutor;
import java.util.concurrent.atomic.AtomicBoolean;
import recorder.AudioCallback;

/**
 * Stand-in for CameraX's AudioStreamImpl: its record, callback and state.
 */
public abstract class AudioStream {
    public final AtomicBoolean started = new AtomicBoolean();
    public AudioRecord audioRecord;
    public AudioCallback callback;
    public CallbackExecutor callbackExecutor;
    public AudioRecordingCallback recordingCallback;

    public abstract void checkNotReleased();
}
