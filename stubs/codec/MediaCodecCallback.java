package codec;

import android.media.MediaCodec;
import java.util.concurrent.Executor;

/**
 * Stand-in for CameraX's EncoderImpl codec callback: its flags and output-buffer steps.
 */
public abstract class MediaCodecCallback {
    public VideoEncoder encoder;
    /** With the encoder's D and v: a buffer past the stop time ends the stream. */
    public boolean b;
    /** Set once the start notification has been posted. */
    public boolean c;
    /** Set once the timing of the first accepted buffer has been logged. */
    public boolean d;
    public boolean hasEndData;
    /** The presentation time of the last delivered buffer. */
    public long g;
    public boolean isReset;
    /** While set, an end-of-stream flag is ignored on a device with the premature end-of-stream quirk. */
    public boolean k;

    /** Whether the buffer is delivered; a rejected one goes back to the codec. */
    public abstract boolean a(MediaCodec.BufferInfo bufferInfo);

    /** Ends the stream. */
    public abstract void b();

    public abstract void sendEncodedData(EncodedData encodedData, EncoderErrorHandler callback, Executor executor);
}
