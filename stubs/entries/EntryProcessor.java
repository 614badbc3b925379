package entries;

import java.util.Map;
import processing.ProcessingOutput;

/**
 * Stand-in for a CameraX internal: processes an entry for an output.
 */
public interface EntryProcessor {
    void process(ProcessingOutput output, Map.Entry<?, ?> entry);
}
