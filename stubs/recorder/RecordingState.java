package recorder;

import codec.VideoEncoderConfig;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;
import processing.VideoEncoderSession;

/**
 * Stand-in for CameraX's Recorder: its encoder session, executors and media spec.
 */
public class RecordingState {
    public VideoEncoderSession encoderSession;
    public Object encoderFactory;
    public Executor sequentialExecutor;
    public Executor executor;
    public AtomicReference<Object> mediaSpec;
    public Object videoCapabilities;
    public boolean hasGlProcessing;
    public VideoEncoderConfig videoEncoderConfig;

    public static Object getValue(AtomicReference<?> observable) {
        return observable.get();
    }
}
