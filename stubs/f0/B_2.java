package f0;

import android.media.MediaCodec;
import android.util.Range;
import java.util.concurrent.Executor;

/**
 * Stand-in for CameraX's EncoderImpl: its codec, state, callback and timing.
 */
public abstract class B_2 {
    public String a;
    public final Object b = new Object();
    public MediaCodec e;
    public int F;
    public n_2 t;
    public Executor u;
    public Object p;
    public long w_3;
    public boolean D;
    public Range<Long> v;

    public abstract void b(int error, String message, Throwable cause);

    public abstract void d(int error, String message, Throwable cause);
}
