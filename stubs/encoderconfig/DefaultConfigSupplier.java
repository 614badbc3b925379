package encoderconfig;

import android.util.Range;
import android.util.Size;
import camera.CameraRequest;
import codec.VideoEncoderConfigBuilder;
import java.util.function.Supplier;
import recorder.VideoSpec;
import surface.SurfaceRequestNode;

/**
 * Stand-in for CameraX's default video encoder config resolver.
 */
public final class DefaultConfigSupplier implements Supplier<Object> {
    public final String mimeType;
    public final Size resolution;

    public DefaultConfigSupplier(String mimeType, SurfaceRequestNode timebase, VideoSpec spec, Size resolution, CameraRequest dynamicRange, Range<Integer> frameRate) {
        this.mimeType = mimeType;
        this.resolution = resolution;
    }

    @Override
    public Object get() {
        // Only mime type and resolution are set; the other arguments are ignored, unlike CameraX,
        // which derives bitrate and frame rate.
        VideoEncoderConfigBuilder builder = new VideoEncoderConfigBuilder();
        builder.mimeType = mimeType;
        builder.resolution = resolution;
        return builder.build();
    }
}
