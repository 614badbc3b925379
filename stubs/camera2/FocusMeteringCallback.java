package camera2;

/**
 * Stand-in for a CameraX internal: the capture-result listener of a focus-and-metering run.
 */
public final class FocusMeteringCallback {
    public final FocusMeteringTask task;
    public final boolean afModeSupported;
    public final long configId;

    public FocusMeteringCallback(FocusMeteringTask task, boolean afModeSupported, long configId) {
        this.task = task;
        this.afModeSupported = afModeSupported;
        this.configId = configId;
    }
}
