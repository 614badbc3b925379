package recorder;

import processing.VideoEncoderSession;

/**
 * Stand-in for a CameraX internal: a future resolver of a video encoder session.
 */
public final class SessionStateCallback {
    public final VideoEncoderSession session;
    public final int kind;

    public SessionStateCallback(VideoEncoderSession session, int kind) {
        this.session = session;
        this.kind = kind;
    }
}
