package quirks;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for CameraX's device quirks: the first registered quirk of a class.
 */
public final class QuirkRegistry {
    public static final QuirkRegistry INSTANCE = new QuirkRegistry();
    public final List<Object> quirks = new ArrayList<>();

    public Object get(Class<?> quirkClass) {
        for (Object quirk : quirks) {
            if (quirkClass.isInstance(quirk)) {
                return quirk;
            }
        }
        return null;
    }
}
