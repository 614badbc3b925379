package encoderconfig;

import camera.CameraRequest;
import recorder.MediaSpecWrapper;

/**
 * Stand-in for CameraX's resolver of the video mime info; nothing is known, so an empty info.
 */
public final class EncoderConfigResolver {
    public static VideoMimeInfo resolve(CameraRequest dynamicRange, MediaSpecWrapper mediaSpec, Object capabilities) {
        return new VideoMimeInfo();
    }
}
