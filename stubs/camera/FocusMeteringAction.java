package camera;

import java.util.List;

/**
 * Stand-in for CameraX's FocusMeteringAction: the AF, AE and AWB points and the auto-cancel time.
 */
public class FocusMeteringAction {
    public List<Object> afPoints;
    public List<Object> aePoints;
    public List<Object> awbPoints;
    public long autoCancelDuration;
}
