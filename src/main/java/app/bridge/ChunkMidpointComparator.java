package app.bridge;

import java.util.Comparator;

/**
 * Orders chunks by the distance of their midpoint from a given position.
 */
public final class ChunkMidpointComparator implements Comparator<Chunk> {
    public final long position;

    public ChunkMidpointComparator(long position) {
        this.position = position;
    }

    @Override
    public int compare(Chunk first, Chunk second) {
        // Midpoints use integer division, so 0..2097151 gives 1048575. Chunks at equal distance
        // compare as equal.
        long distA = Math.abs(((first.start + first.end) / 2) - this.position);
        long distB = Math.abs(((second.start + second.end) / 2) - this.position);
        return distA == distB ? 0 : Long.compare(distA, distB);
    }
}
