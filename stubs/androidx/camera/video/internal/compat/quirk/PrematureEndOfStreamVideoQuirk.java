package androidx.camera.video.internal.compat.quirk;

/**
 * Stand-in for a CameraX device quirk.
 */
public class PrematureEndOfStreamVideoQuirk {
}
