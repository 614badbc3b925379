package f0;

import android.media.MediaCodec;
import java.util.concurrent.Executor;

/**
 * Stand-in for CameraX's EncoderImpl codec callback: its flags and output-buffer steps.
 */
public abstract class z_2 {
    public B_2 l;
    public boolean b;
    public boolean c;
    public boolean d;
    public boolean e;
    public long g;
    public boolean j;
    public boolean k;

    public abstract boolean a(MediaCodec.BufferInfo bufferInfo);

    public abstract void b();

    public abstract void c(j encodedData, n_2 callback, Executor executor);
}
