package audio;

/**
 * Stand-in for CameraX's BufferedAudioStream: its stream and buffer size.
 */
public class BufferedAudioStream {
    public AudioStream stream;
    public int bufferSize;
    public int bytesPerFrame;
}
