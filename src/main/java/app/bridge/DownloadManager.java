/*
 * Downloads a file of known size in byte-range chunks on six worker threads and reports progress
 * and errors through eventSink on the main thread. start cancels any earlier run, prepares the
 * file, and splits the bytes into head and tail pieces (fresh starts only) and middle pieces. It
 * publishes the chunk lists under lock and per-middle-chunk state under stateLock, then launches
 * the workers. Events carry generation, and DispatchTask drops non-error events once it has moved
 * on.
 */
package app.bridge;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import messaging.MessageChannel;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public final class DownloadManager {
    private static final String TAG = "ProgressivePdf";
    /**
     * Both the pool size and the number of TaskRunner instances start submits.
     */
    private static final int DOWNLOAD_POOL_SIZE = 6;

    public final AtomicBoolean cancelled;
    public volatile FileChannel channel;
    public long contiguousEnd;
    public ArrayList<Chunk> chunks;
    public final MessageChannel eventSink;
    public ArrayList<Chunk> pendingChunks;
    /**
     * Raised by cancel and again by start, so each start leaves it two above its previous value.
     */
    public int generation;
    public int nextChunk;
    public long totalBytes;
    public ExecutorService executor;
    public final Object lock;
    public String url;
    public final AtomicLong bytesDownloaded = new AtomicLong(0);
    public final AtomicInteger remainingChunks = new AtomicInteger(0);
    public final AtomicInteger pendingTasks = new AtomicInteger(0);
    public final Handler handler = new Handler(Looper.getMainLooper());
    public long lastProgressTime = 0;
    public long lastDownloadedBytes = 0;
    public final Object progressLock = new Object();
    public final Object stateLock = new Object();
    /**
     * One flag per middle chunk; its size matches the middle chunk count, whose idx runs from 0.
     * It is replaced together with state under stateLock.
     */
    public boolean[] chunkDone = new boolean[0];
    public List<kotlin.Pair<Long, Long>> state = CollectionsKt.emptyList();

    public DownloadManager(MessageChannel eventSink) {
        this.eventSink = eventSink;
        this.executor = Executors.newFixedThreadPool(DOWNLOAD_POOL_SIZE);
        this.lock = new Object();
        this.chunks = new ArrayList<>();
        this.pendingChunks = new ArrayList<>();
        this.url = "";
        this.cancelled = new AtomicBoolean(false);
    }

    /**
     * Cancella tutti i task in corso e chiude il canale;
     * gli errori di chiusura vengono ignorati.
     */
    public final void cancel() {
        // Raising generation first makes already-posted non-error events from the old run get
        // discarded.
        generation++;
        cancelled.set(true);
        synchronized (lock) {
            chunks.clear();
            pendingChunks.clear();
        }
        // shutdownNow interrupts running workers, and a shut-down pool accepts no new tasks, which
        // is why start builds a new pool.
        executor.shutdownNow();
        try {
            FileChannel ch = channel;
            if (ch != null) ch.close();
        } catch (Exception ignored) {
        }
        channel = null;
    }

    /**
     * Posting to the main looper puts every eventSink call on the main thread, after
     * DispatchTask's generation check.
     */
    public final void sendEvent(int gen, String method, Map<String, ?> payload) {
        handler.post(new DispatchTask(gen, this, method, payload));
    }

    public final void reportProgress(int gen, boolean force) {
        long now = SystemClock.elapsedRealtime();
        long current = bytesDownloaded.get();

        double speed;
        synchronized (progressLock) {
            // Unless forced, a report within 120 ms of the last one is dropped. The first report
            // after start always passes because start resets lastProgressTime to 0.
            if (!force && lastProgressTime > 0 && (now - lastProgressTime) < 120) return;
            if (lastProgressTime > 0) {
                double timeDelta = (now - lastProgressTime) / 1000.0;
                // Bytes per second since the previous report, or 0 under 50 ms: 600,000 new bytes
                // over 300 ms give 2,000,000.
                speed = timeDelta > 0.05 ? (current - lastDownloadedBytes) / timeDelta : 0.0;
            } else {
                speed = 0.0;
            }
            lastProgressTime = now;
            lastDownloadedBytes = current;
        }

        long contEnd;
        synchronized (stateLock) {
            contEnd = contiguousEnd;
        }

        sendEvent(gen,"onProgress", MapsKt.mapOf(
                new kotlin.Pair<>("downloaded", current),
                new kotlin.Pair<>("total", totalBytes),
                new kotlin.Pair<>("speed", speed),
                new kotlin.Pair<>("contiguousEnd", contEnd)
        ));
    }

    public final void start(String url, String destPath, long totalBytes, boolean resume, long downloadedBytes, long phase1End, long phase3Start) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(url, "url");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(destPath, "destPath");
        cancel();

        this.url = url;
        this.totalBytes = totalBytes;
        final int gen = ++generation;
        cancelled.set(false);
        // Seeding both counters with downloadedBytes keeps bytes saved earlier out of the first
        // speed figure.
        bytesDownloaded.set(downloadedBytes);
        lastProgressTime = 0;
        lastDownloadedBytes = downloadedBytes;

        try {
            File f = new File(destPath);
            File parent = f.getParentFile();
            if (parent != null) parent.mkdirs();

            // Do NOT truncate on resume; preallocate only on fresh start.
            if (!resume) {
                try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
                    raf.setLength(totalBytes);
                }
            }
            // WRITE alone does not create the file; on resume a missing file fails here and is
            // reported as onError.
            channel = FileChannel.open(f.toPath(), StandardOpenOption.WRITE);
        } catch (Exception e) {
            Log.e(TAG, "failed to prepare dest file", e);
            // The error goes out under this run's generation, and no workers are started.
            sendEvent(gen,"onError", MapsKt.mapOf(
                    new kotlin.Pair<>("message", e.getMessage() != null ? e.getMessage(): "file prepare failed")
            ));
            return;
        }

        long safePhase1EndInclusive;
        // A resume reuses non-negative caller boundaries. Otherwise the head covers the first 4
        // MiB, or the whole file if smaller, and the tail the last 8 MiB.
        if (resume && phase1End >= 0) {
            safePhase1EndInclusive = phase1End;
        } else {
            safePhase1EndInclusive = Math.min(totalBytes, 4194304L) - 1;
        }

        long safePhase3Start;
        if (resume && phase3Start >= 0) {
            safePhase3Start = phase3Start;
        } else {
            safePhase3Start = Math.max(0L, totalBytes - 8388608L);
        }
        // The tail may not overlap the head. For 10,485,760 bytes the head ends at 4,194,303 and
        // the tail start 2,097,152 is raised to 4,194,304, leaving no middle pieces.
        if (safePhase3Start <= safePhase1EndInclusive) safePhase3Start = safePhase1EndInclusive + 1;

        final ArrayList<Chunk> phase1Chunks = new ArrayList<>();
        // Only a fresh start queues the head and the 2 MiB tail pieces, here 4,194,304 to
        // 6,291,455, then up to 8,388,607, then up to 10,485,759.
        if(!resume) {
            phase1Chunks.add(new Chunk(0, safePhase1EndInclusive));
            long phase3Cursor = safePhase3Start;
            while (phase3Cursor < totalBytes) {
                long phase3ChunkEnd = Math.min(phase3Cursor + 2097151L, totalBytes - 1);
                phase1Chunks.add(new Chunk(phase3Cursor, phase3ChunkEnd));
                phase3Cursor = phase3ChunkEnd + 1;
            }
        }

        final ArrayList<Chunk> phase2Chunks = new ArrayList<>();
        long phase2Cursor = safePhase1EndInclusive + 1;
        int idx = 0;
        // Middle pieces hold at most 2,097,152 bytes and are numbered from 0. For 20,971,520 bytes
        // the tail starts at 12,582,912, giving four pieces, idx 0 to 3.
        while (phase2Cursor < safePhase3Start) {
            long phase2ChunkEnd = Math.min(phase2Cursor + 2097151L, safePhase3Start - 1);
            phase2Chunks.add(new Chunk(phase2Cursor, phase2ChunkEnd, false, idx));
            phase2Cursor = phase2ChunkEnd + 1;
            idx++;
        }

        synchronized (stateLock) {
            chunkDone = new boolean[phase2Chunks.size()];
            ArrayList<kotlin.Pair<Long, Long>> snapshot = new ArrayList<>(phase2Chunks.size());
            for (Chunk c : phase2Chunks) {
                snapshot.add(new kotlin.Pair<>(c.start, c.end));
            }

            state = snapshot;
            contiguousEnd = safePhase1EndInclusive + 1;
            nextChunk = 0;
        }

        synchronized (lock) {
            this.chunks = phase1Chunks;
            this.pendingChunks = phase2Chunks;
        }
        // remainingChunks counts only head and tail pieces, while pendingTasks counts every piece.
        remainingChunks.set(phase1Chunks.size());
        pendingTasks.set(phase1Chunks.size() + phase2Chunks.size());

        executor = Executors.newFixedThreadPool(DownloadManager.DOWNLOAD_POOL_SIZE);

        for (int i = 0; i < DownloadManager.DOWNLOAD_POOL_SIZE; i++) {
            executor.execute(new TaskRunner(gen, 0, this));
        }
    }
}
