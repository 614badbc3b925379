package codec;

import java.util.Map;
import java.util.concurrent.Executor;
import surface.SurfaceTarget;
import surfaceinput.InputSurface;

/**
 * Stand-in for a CameraX internal: the executors of the encoder inputs and the input surface.
 */
public class EncoderExecutorHolder {
    public Map<SurfaceTarget, Executor> executors;
    public InputSurface inputSurface;
}
