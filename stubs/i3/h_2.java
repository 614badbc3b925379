package i3;

import android.content.Context;
import c3.i_2;
import j3.d_2;
import k3.c_2;

/**
 * Stand-in for Firebase transport's Uploader: context, store, scheduler and guard.
 */
public abstract class h_2 {
    public Context a;
    public d_2 c;
    public i3.d_2 d;
    public c_2 f;

    public abstract void a(i_2 transportContext, int attemptNumber);
}
