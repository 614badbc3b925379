package camera;

import android.util.Range;
import android.util.Size;

/**
 * Stand-in for CameraX's SurfaceRequest: resolution, dynamic range, frame rate.
 */
public abstract class SurfaceRequest {
    public CameraRequest dynamicRange;
    public Size resolution;
    public Range<Integer> expectedFrameRate;

    public abstract boolean isServiced();
}
