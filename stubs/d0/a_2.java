package d0;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for CameraX's video device quirks: the first registered quirk of a class.
 */
public final class a_2 {
    public static final a_2 a = new a_2();
    public final List<Object> quirks = new ArrayList<>();

    public Object h(Class<?> quirkClass) {
        for (Object quirk : quirks) {
            if (quirkClass.isInstance(quirk)) {
                return quirk;
            }
        }
        return null;
    }
}
