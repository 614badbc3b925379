package metering;

import android.util.Range;
import android.util.Size;
import camera.CameraRequest;
import codec.VideoEncoderConfigBuilder;
import java.util.function.Supplier;
import recorder.VideoSpec;
import surface.EncoderProfile;
import surface.SurfaceRequestNode;

/**
 * Stand-in for a CameraX internal: the video encoder config from a video profile.
 */
public final class MeteringPointHolder implements Supplier<Object> {
    public final String mimeType;
    public final Size resolution;

    public MeteringPointHolder(String mimeType, SurfaceRequestNode timebase, VideoSpec spec, Size resolution, EncoderProfile profile, CameraRequest dynamicRange, Range<Integer> frameRate, int kind) {
        this.mimeType = mimeType;
        this.resolution = resolution;
    }

    @Override
    public Object get() {
        // Only mime type and resolution are set; profile, spec, frame rate and the other arguments
        // are ignored, unlike CameraX.
        VideoEncoderConfigBuilder builder = new VideoEncoderConfigBuilder();
        builder.mimeType = mimeType;
        builder.resolution = resolution;
        return builder.build();
    }
}
