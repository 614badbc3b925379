package encoderconfig;

import surface.EncoderProfile;

/**
 * Stand-in for CameraX's VideoMimeInfo: the mime type and the profile.
 */
public class VideoMimeInfo {
    public String mimeType;
    public EncoderProfile profile;
}
