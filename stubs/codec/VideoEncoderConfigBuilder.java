package codec;

/**
 * Stand-in for CameraX's VideoEncoderConfig.Builder: the fields set, as the config.
 */
public class VideoEncoderConfigBuilder extends VideoEncoderConfig {
    public VideoEncoderConfig build() {
        return this;
    }
}
