/*
 * Tests the progressive PDF download channel as the Dart side would call it, against a local HTTP
 * server that serves 20 MiB of seeded random bytes by Range. The server records each request's
 * start offset and counts finished responses. It can hold any request whose start offset falls in
 * the gate window until the shared latch opens, which freezes chosen chunks while the test
 * inspects the file and the events. Each test starts the download through Dart.call, then polls
 * the messages the activity sent on the channel. tearDown opens the gate before cancelling and
 * stopping the server.
 */
package com.v20262972.uch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import messaging.Messenger;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.bridge.Chunk;

/** Job 11: the progressive PDF download on uch/progressive_pdf, against a Range server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class ProgressivePdfTest {
    /**
     * Channel name used both for calls into the activity and for filtering the events it sends
     * back.
     */
    static final String CH = "uch/progressive_pdf";
    /**
     * One mebibyte, 1,048,576 bytes.
     */
    static final int MIB = 1 << 20;

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Seeded with Random(7) in setUp, so every run serves the same bytes.
     */
    final byte[] data = new byte[20 * MIB];
    /**
     * Start offsets in arrival order; synchronized because handlers run on several pool threads at
     * once.
     */
    final List<Long> requested = Collections.synchronizedList(new ArrayList<>());
    /**
     * Incremented only after a response is closed, so a request held at the gate is in requested
     * but not yet counted here.
     */
    final AtomicInteger served = new AtomicInteger();
    // Requests whose first byte lies in [gateFrom, gateTo) wait for the gate.
    volatile long gateFrom, gateTo;
    /**
     * Single use: once counted down it stays open for the rest of the test.
     */
    final CountDownLatch gate = new CountDownLatch(1);
    /**
     * 206 serves the asked slice; any other status sends the first 100 bytes with that status
     * instead.
     */
    volatile int status = 206;
    HttpServer server;
    MainActivity activity;
    String url;

    @Before
    public void setUp() throws Exception {
        new Random(7).nextBytes(data);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/doc.pdf", ex -> {
            // Expects a header like bytes=FROM-TO with both ends; substring(6) drops the six
            // characters "bytes=". For "bytes=0-2097151", from is 0 and to is 2097151.
            String[] range = ex.getRequestHeaders().getFirst("Range").substring(6).split("-");
            int from = Integer.parseInt(range[0]), to = Integer.parseInt(range[1]);
            // Recorded before the gate, so a held request already shows up here.
            requested.add((long) from);
            if (from >= gateFrom && from < gateTo) {
                // An interrupt ends the wait and the request is served anyway.
                try { gate.await(); } catch (InterruptedException ignored) { }
            }
            // The range end is inclusive, hence to + 1: bytes 0-2097151 give a 2 MiB body.
            byte[] body = status == 206 ? Arrays.copyOfRange(data, from, to + 1) : Arrays.copyOf(data, 100);
            ex.sendResponseHeaders(status, body.length);
            ex.getResponseBody().write(body);
            ex.close();
            served.incrementAndGet();
        });
        // A cached pool gives each request its own thread; on the default executor one held
        // request would stall every other.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        // Port 0 let the system pick a free port; the URL uses the one actually bound.
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/doc.pdf";
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Releases held handlers first so cancel and stop(0) don't leave threads parked on the
        // latch.
        gate.countDown();
        activity.progressivePdf.cancel();
        server.stop(0);
    }

    /**
     * Keys and values alternate; an odd count throws ArrayIndexOutOfBoundsException and a
     * non-String key throws ClassCastException.
     */
    Map<String, Object> args(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    void start(Map<String, Object> args) {
        assertTrue(Dart.call(activity, CH, "start", args).answered);
    }

    /**
     * Keeps send order, so the last element is the newest event of that method.
     */
    List<Messenger.Call> events(String method) {
        List<Messenger.Call> out = new ArrayList<>();
        for (Messenger.Call c : activity.messenger.sentOn(CH)) if (c.method.equals(method)) out.add(c);
        return out;
    }

    /**
     * Waits by handing Dart.waitFor a condition that turns true once ms milliseconds have passed.
     */
    static void pause(long ms) {
        long end = System.currentTimeMillis() + ms;
        Dart.waitFor(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void downloadsWholeFileWithDocReadyProgressAndComplete() throws Exception {
        // The dl folder does not exist yet, so the test also needs the download to create parent
        // folders.
        File dest = new File(tmp.getRoot(), "dl/doc.pdf");
        gateFrom = 4 * MIB;  // the middle chunks wait until onDocReady is seen
        gateTo = 12 * MIB;
        start(args("url", url, "destPath", dest.getPath(), "fileSize", data.length));

        // At onDocReady the head [0, 4 MiB) and the tail [12 MiB, 20 MiB) must already be on disk
        // while the middle is held.
        Dart.waitFor(() -> !events("onDocReady").isEmpty());
        byte[] part = Files.readAllBytes(dest.toPath());
        assertArrayEquals(Arrays.copyOfRange(data, 0, 4 * MIB), Arrays.copyOfRange(part, 0, 4 * MIB));
        assertArrayEquals(Arrays.copyOfRange(data, 12 * MIB, data.length), Arrays.copyOfRange(part, 12 * MIB, data.length));
        assertTrue(events("onComplete").isEmpty());

        gate.countDown();
        Dart.waitFor(() -> !events("onComplete").isEmpty());
        // Gives late events time to arrive before checking that each final event came exactly
        // once.
        pause(200);
        assertArrayEquals(data, Files.readAllBytes(dest.toPath()));
        assertEquals(1, events("onDocReady").size());
        assertEquals(1, events("onComplete").size());
        List<Messenger.Call> all = activity.messenger.sentOn(CH);
        assertEquals("onComplete", all.get(all.size() - 1).method);
        List<Messenger.Call> progress = events("onProgress");
        Map<?, ?> last = (Map<?, ?>) progress.get(progress.size() - 1).arguments;
        // Counts arrive as Long, so the expected int length is widened to match.
        assertEquals((long) data.length, last.get("downloaded"));
        assertEquals((long) data.length, last.get("total"));
        assertTrue(last.get("speed") instanceof Double);
        // The middle chunks all in: the contiguous prefix reaches the tail's start.
        assertEquals(12L * MIB, last.get("contiguousEnd"));
        // Nine requests: the head, four tail chunks and four middle chunks, each fetched once.
        assertEquals(9, requested.size());
    }

    @Test
    public void prioritizeReordersMiddleChunksAndCancelStopsEverything() throws Exception {
        // The window covers every offset, so every request is held.
        gateFrom = 0;
        gateTo = Long.MAX_VALUE;
        start(args("url", url, "destPath", new File(tmp.getRoot(), "p.pdf").getPath(), "fileSize", data.length));
        // Six workers take head, the four tail chunks and the first middle chunk, then wait.
        Dart.waitFor(() -> requested.size() == 6);
        // 0.5 of 20 MiB is 10 MiB; with the first middle chunk already taken, the test expects the
        // three pending ones ordered 3, 2, 1.
        assertTrue(Dart.call(activity, CH, "prioritize", args("fraction", 0.5)).answered);
        List<Integer> order = new ArrayList<>();
        for (Chunk c : activity.progressivePdf.pendingChunks) order.add(c.idx);
        assertEquals(Arrays.asList(3, 2, 1), order);

        assertTrue(Dart.call(activity, CH, "cancel", null).answered);
        // Opened only after cancel, so the six held requests finish into a cancelled download.
        gate.countDown();
        Dart.waitFor(() -> served.get() == 6);
        pause(300);
        // No new requests after cancel: the three pending chunks are never fetched.
        assertEquals(6, requested.size());
        // Nothing at all was sent on the channel, not even progress for the six finished chunks.
        assertTrue(activity.messenger.sentOn(CH).isEmpty());
    }

    @Test
    public void errorsReachTheDartSide() throws Exception {
        // Each chunk then gets a 200 reply with 100 bytes, which the download must reject.
        status = 200;
        File dest = new File(tmp.getRoot(), "e.pdf");
        start(args("url", url, "destPath", dest.getPath(), "fileSize", 1000));
        Dart.waitFor(() -> !events("onError").isEmpty());
        assertEquals(Map.of("message", "chunk download failed: HTTP 200"), events("onError").get(0).arguments);

        File missing = new File(tmp.getRoot(), "missing.pdf");
        // skipPhase1 with a file that does not exist must fail, with the file name in the message.
        start(args("url", url, "destPath", missing.getPath(), "fileSize", data.length, "skipPhase1", true));
        Dart.waitFor(() -> events("onError").size() == 2);
        assertTrue(((Map<?, ?>) events("onError").get(1).arguments).get("message").toString().contains("missing.pdf"));
        // Exactly the two errors: neither failed start sent progress or other events.
        assertEquals(2, activity.messenger.sentOn(CH).size());

        // Dropping any one of the three required keys must be refused with error code ARG.
        for (String left : new String[] {"url", "destPath", "fileSize"}) {
            Map<String, Object> a = args("url", url, "destPath", dest.getPath(), "fileSize", 1000);
            a.remove(left);
            assertEquals("ARG", Dart.call(activity, CH, "start", a).errorCode);
        }
    }
}
