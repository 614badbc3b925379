package codec;

import android.media.MediaCodec;
import android.util.Range;
import java.util.concurrent.Executor;

/**
 * Stand-in for CameraX's EncoderImpl: its codec, state, callback and timing.
 */
public abstract class VideoEncoder {
    public String tag;
    public final Object lock = new Object();
    public MediaCodec mediaCodec;
    public int state;
    /** The encoder callback, read together with {@link #u} under {@link #lock}. */
    public EncoderErrorHandler t;
    /** The executor the encoder callback is posted to. */
    public Executor u;
    public Object inputTimebase;
    public long totalPausedDurationUs;
    /** With {@link #v}: a buffer past the upper bound of v ends the stream. */
    public boolean D;
    public Range<Long> v;

    public abstract void handleEncodeError(int error, String message, Throwable cause);

    public abstract void notifyError(int error, String message, Throwable cause);
}
