/*
 * Immutable byte range from start to end, with end inclusive as the download code builds it, plus
 * a phase1 flag and an index. The two-argument constructor gives phase1 true and idx -1. equals
 * and hashCode cover all four fields, so two chunks with the same range but different idx are not
 * equal.
 */
package app.bridge;

public final class Chunk {
    public final int idx;
    public final long end;
    public final boolean phase1;
    public final long start;

    public Chunk(long start, long end) {
        this(start, end, true, -1);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Chunk)) return false;
        Chunk chunk = (Chunk) other;
        return this.start == chunk.start && this.end == chunk.end && this.phase1 == chunk.phase1 && this.idx == chunk.idx;
    }

    @Override
    public int hashCode() {
        // Over all four fields that equals compares.
        return ((Long.hashCode(this.start) * 31 + Long.hashCode(this.end)) * 31 + Boolean.hashCode(this.phase1)) * 31 + this.idx;
    }

    @Override
    public String toString() {
        return "Chunk(start=" + this.start + ", end=" + this.end + ", phase1=" + this.phase1 + ", idx=" + this.idx + ")";
    }

    /**
     * Stores the values as given with no range checks, so start equal to end means a single byte.
     */
    public Chunk(long start, long end, boolean phase1, int idx) {
        this.start = start;
        this.end = end;
        this.phase1 = phase1;
        this.idx = idx;
    }
}
