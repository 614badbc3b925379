package processing;

import camera.SurfaceRequest;
import completer.CompleterFuture;
import java.util.concurrent.Executor;

/**
 * Stand-in for CameraX's VideoEncoderSession: its state, request and futures.
 */
public class VideoEncoderSession {
    public final Object encoderFactory;
    public final Executor sequentialExecutor;
    public final Executor executor;
    /** Int-coded states count from 1: a new session is in the first state. */
    public int state = 1;
    public SurfaceRequest surfaceRequest;
    public CompleterFuture readyToReleaseFuture;
    public CompleterFuture releasedFuture;

    public VideoEncoderSession(Object encoderFactory, Executor sequentialExecutor, Executor executor) {
        this.encoderFactory = encoderFactory;
        this.sequentialExecutor = sequentialExecutor;
        this.executor = executor;
    }
}
