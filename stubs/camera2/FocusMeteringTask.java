package camera2;

import android.graphics.Rect;
import android.hardware.camera2.params.MeteringRectangle;
import android.util.Rational;
import completer.Completer;
import executors.SchedulingExecutor;
import java.util.List;
import java.util.concurrent.Future;

/**
 * Stand-in for CameraX's FocusMeteringControl: its state and metering regions.
 */
public abstract class FocusMeteringTask {
    public static final MeteringRectangle[] EMPTY_RECTANGLES = new MeteringRectangle[0];
    public boolean active;
    public CameraControl camera;
    public Rational previewAspectRatio;
    public Object sessionListener;
    public Object cancelListener;
    public Completer runningCompleter;
    public Completer cancelCompleter;
    public Future<?> autoCancelHandle;
    public Future<?> timeoutHandle;
    public SchedulingExecutor executor;
    public MeteringRectangle[] afRectangles;
    public MeteringRectangle[] aeRectangles;
    public MeteringRectangle[] awbRectangles;
    public boolean triggeringAf;
    public boolean focusCompleted;
    public boolean focusSucceeded;
    public int afState;
    public long focusTimeoutCounter;

    public abstract List<MeteringRectangle> toMeteringRectangles(List<Object> points, int maxRegions, Rational aspectRatio, Rect cropSensorRegion, int meteringMode);

    public abstract void triggerAf(boolean overrideAfMode);
}
