package codec;

import android.media.MediaCodec;

/**
 * Stand-in for CameraX's EncodedDataImpl: an output buffer of the codec.
 */
public final class EncodedData {
    public final MediaCodec codec;
    public final int index;
    public final MediaCodec.BufferInfo info;

    public EncodedData(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
        this.codec = codec;
        this.index = index;
        this.info = info;
    }
}
