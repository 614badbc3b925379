package camera2;

import android.hardware.camera2.CameraCharacteristics;

/**
 * Stand-in for CameraX's Camera2CameraControlImpl: characteristics, session config and result listeners.
 */
public abstract class CameraControl {
    public CropControl cropControl;
    public CameraCharacteristics characteristics;

    public abstract void addCaptureResultListener(Object listener);

    public abstract void removeCaptureResultListener(Object listener);

    public abstract long updateSessionConfig();

    public abstract int getSupportedAfMode(int preferredMode);
}
