package androidx.lifecycle;

import surface.SurfaceOutput;

/**
 * Stand-in for a lifecycle internal: live data that drops and adds a source.
 */
public interface A_2 {
    void i(SurfaceOutput source);

    void e(SurfaceOutput source);
}
