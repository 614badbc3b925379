package dualprocessing;

import processing.Renderer;

/**
 * Stand-in for CameraX's DualSurfaceProcessor: its renderer and released flag.
 */
public class DualSurfaceProcessor {
    public Renderer renderer;
    public boolean released;
}
