package processing;

/**
 * Stand-in for CameraX's DefaultSurfaceProcessor: its renderer and released flag.
 */
public class SurfaceProcessor {
    public Renderer renderer;
    public boolean released;
}
