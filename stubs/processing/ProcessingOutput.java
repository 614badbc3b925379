package processing;

/**
 * Stand-in for a CameraX internal: a processing output.
 */
public interface ProcessingOutput {
}
