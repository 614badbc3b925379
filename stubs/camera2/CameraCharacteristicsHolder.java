package camera2;

import android.graphics.Rect;

/**
 * Stand-in for a CameraX internal: the crop region of the sensor.
 */
public interface CameraCharacteristicsHolder {
    Rect getCropSensorRegion();
}
