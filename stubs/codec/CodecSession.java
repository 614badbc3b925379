package codec;

import android.media.MediaCodec;
import java.util.Queue;

/**
 * Stand-in for CameraX's EncoderImpl: its codec, state and input buffers.
 */
public abstract class CodecSession {
    public CodecSession encoder;
    public boolean isReset;
    public int state;
    public String tag;
    public Queue<Integer> inputBufferIndices;
    public Object input;
    public boolean sourceStopped;
    public boolean stopOnFlush;
    public boolean flushed;
    public MediaCodec mediaCodec;

    public abstract void processInput();

    public abstract void release();

    public abstract void reset();

    public abstract void setState(int state);

    public abstract void start();

    public abstract void pause();
}
