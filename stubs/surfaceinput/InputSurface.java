package surfaceinput;

/**
 * Stand-in for CameraX's encoder input surface.
 */
public interface InputSurface {
}
