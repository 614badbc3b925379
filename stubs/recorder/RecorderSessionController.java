package recorder;

import codec.CodecSession;
import java.util.concurrent.Future;

/**
 * Stand-in for CameraX's Recorder: video source state, timeouts and its encoder.
 */
public abstract class RecorderSessionController {
    public RecordingState recorder;
    public int videoSourceState;
    public Object activeSurface;
    public SourceTimeout pendingTimeout;
    public boolean needsReset;
    public Object inProgressRecording;
    public Future<?> nonStreamingTimeout;
    public CodecSession videoEncoder;

    public abstract void reset(boolean force);

    public abstract void onRecordingError(Object recording, int error, Throwable cause);

    public static void notifySourceStopped(CodecSession encoder) {
        encoder.sourceStopped = true;
    }
}
