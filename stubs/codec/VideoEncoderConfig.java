package codec;

import android.util.Size;

/**
 * Stand-in for CameraX's VideoEncoderConfig.
 */
public class VideoEncoderConfig {
    /**
     * Mutable fields, unlike CameraX's immutable config.
     */
    public String mimeType;
    public int profile;
    public Object inputTimebase;
    public Size resolution;
    public int colorFormat;
    public DataSpace dataSpace = DataSpace.UNSPECIFIED;
    public int captureFrameRate;
    public int encodeFrameRate;
    public int iFrameInterval;
    public int bitrate;
}
