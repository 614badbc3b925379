package collect;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Guava's ImmutableList (bundled with Media3): an unmodifiable copy.
 */
public final class ImmutableTrackList {
    public final List<Object> items;

    private ImmutableTrackList(List<Object> items) {
        this.items = items;
    }

    public static ImmutableTrackList copyOf(Collection<?> elements) {
        // Null elements are kept here, unlike Guava, which throws.
        return new ImmutableTrackList(Collections.unmodifiableList(new ArrayList<Object>(elements)));
    }
}
