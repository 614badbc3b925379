/*
 * Drives PDFdemo the way its host engine does and checks the answers it leaves on each
 * UZModuleContext, the activities it starts and the files it writes. Remote cases are served by a
 * local HttpServer started per test in serve, which counts requests in hits and can be held back
 * with the hold latch. viewpdfFile answers may arrive after the sync method returns, so tests poll
 * with Dart.waitFor, which also runs the main looper for the module's posted work. The server is
 * stopped after every test, and tests that download wait for the module's threads to end before
 * going on.
 */
package com.example.pdfdemo;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.artifex.mupdf.viewer.DocumentActivity;
import com.sun.net.httpserver.HttpServer;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.v20262972.uch.Dart;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** PDFdemo called as the APICloud engine calls it: built with the web view, jsmethod_ with a call context. */
@RunWith(RobolectricTestRunner.class)
public class PDFdemoTest {
    /**
     * Permission grants and the next started activity are set and read through this application's
     * shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    // The engine's page: the module runs in the context of its activity.
    private final PDFdemo module = new PDFdemo(new UZWebView(Robolectric.buildActivity(Activity.class).setup().get()));
    /**
     * Remote PDFs are cached here under the fileName given to the call.
     */
    private final File downloads = app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
    /**
     * Requests the server has received; a cached open shows up as no new request.
     */
    private final AtomicInteger hits = new AtomicInteger();
    // The server answers once this is released.
    private CountDownLatch hold = new CountDownLatch(0);
    /**
     * Set by serve and stays null in tests that never call it.
     */
    private HttpServer server;

    @After
    public void stopServer() {
        // stop(0) closes at once; the null check covers tests without a server.
        if (server != null) server.stop(0);
    }

    /** Serves body with the given status on 127.0.0.1 and gives the url of /doc.pdf. */
    private String serve(int status, byte[] body) throws Exception {
        // Port 0 lets the system pick a free port, which is read back when the url is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Counted before the latch wait, so a held request is already counted.
            hits.incrementAndGet();
            try {
                // Blocks the server's handler thread until the test counts the latch down; the
                // default latch of zero passes straight through.
                hold.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            // A zero length, as in the 404 test, makes the server send a chunked reply with no
            // bytes.
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // The context is bound to "/", so the /doc.pdf path is only a name the module sees.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/doc.pdf";
    }

    private UZModuleContext view(String path, String fileName) throws Exception {
        // Most tests open without the loading dialog.
        return view(path, fileName, false);
    }

    private UZModuleContext view(String path, String fileName, boolean showLoading) throws Exception {
        UZModuleContext call = new UZModuleContext(new JSONObject()
                .put("path", path).put("fileName", fileName).put("showLoading", showLoading));
        // Returns before a remote download ends, so callers wait on call.finished for the final
        // answer.
        module.jsmethod_viewpdfFile_sync(call);
        return call;
    }

    private Intent nextStarted() {
        // Pops the intent, so each started activity is seen once; null when none was started.
        return shadowOf(app).getNextStartedActivity();
    }

    private static void assertAnswer(UZModuleContext call, boolean status, String msg) {
        // Only the last answer is checked; progress answers, if any, come before it.
        JSONObject answer = call.answers.get(call.answers.size() - 1);
        assertEquals(status, answer.optBoolean("status"));
        // The null fallback lets a missing msg compare equal to an expected null.
        assertEquals(msg, answer.optString("msg", null));
        assertTrue(call.finished);
    }

    /** Waits until no thread runs the module's own code: the download and the dialog's progress copier have ended. */
    private static void waitForModuleThreadsToEnd() {
        // Scans every live thread's stack for frames whose class name starts with "PDFdemo$", that
        // is nested or anonymous classes of the module; frames of PDFdemo itself do not count.
        Dart.waitFor(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .noneMatch(frame -> frame.getClassName().startsWith(PDFdemo.class.getName() + "$")));
    }

    @Test
    public void requestPermisssion_needsBothStoragePermissions() {
        // With both granted the answer is true; denying only the write permission turns it false.
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        UZModuleContext call = new UZModuleContext(new JSONObject());
        module.jsmethod_requestPermisssion(call);
        assertAnswer(call, true, "权限已获取");

        shadowOf(app).denyPermissions(WRITE_EXTERNAL_STORAGE);
        call = new UZModuleContext(new JSONObject());
        module.jsmethod_requestPermisssion(call);
        assertAnswer(call, false, "请检查存储权限");
    }

    @Test
    public void remotePdf_downloadsWithProgressMarksAndOpens_thenOpensFromCache() throws Exception {
        // Large enough that the call later holds more than two answers, progress ones before the
        // final success.
        byte[] pdf = new byte[200_000];
        pdf[0] = '%';
        String url = serve(200, pdf);
        UZModuleContext call = view(url, "doc.pdf");
        Intent[] started = new Intent[1];
        // The array carries the captured intent out of the lambda, which can only use effectively
        // final locals.
        Dart.waitFor(() -> (started[0] = nextStarted()) != null);

        File file = new File(downloads, "doc.pdf");
        assertEquals(DocumentActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals(Uri.fromFile(file), started[0].getData());
        assertArrayEquals(pdf, Files.readAllBytes(file.toPath()));
        // A finished download is marked with "true" in the "myShare" preferences, keyed by the
        // file's path.
        assertEquals("true", app.getSharedPreferences("myShare", 0).getString(file.getPath(), ""));
        Dart.waitFor(() -> call.finished);
        assertTrue(call.answers.size() > 2);
        // The answer before the final one is the last progress report, at 100.
        JSONObject progress = call.answers.get(call.answers.size() - 2);
        assertEquals("文件加载中", progress.getString("msg"));
        assertEquals(100, progress.getInt("progress"));
        assertAnswer(call, true, null);
        // Keeps the first download's threads from overlapping the second call.
        waitForModuleThreadsToEnd();

        // Answered at once without waiting, and hits stays 1: the cached file is opened without a
        // new request.
        UZModuleContext again = view(url, "doc.pdf");
        assertAnswer(again, true, null);
        assertEquals(Uri.fromFile(file), nextStarted().getData());
        assertEquals(1, hits.get());
    }

    @Test
    public void cachedWithoutMarkIsDeleted_andNamesOutsideTheDirAreRefused() throws Exception {
        String url = serve(200, new byte[10]);
        File broken = new File(downloads, "broken.pdf");
        // A cached file with no preference mark counts as broken: the call deletes it and answers
        // false.
        Files.write(broken.toPath(), new byte[3]);
        assertAnswer(view(url, "broken.pdf"), false, "文件已损坏,请再次点击预览");
        assertFalse(broken.exists());

        // A name climbing out of the downloads directory is refused before anything is fetched or
        // written.
        assertAnswer(view(url, "../x.pdf"), false, "文件名无效");
        assertFalse(new File(downloads.getParentFile(), "x.pdf").exists());
        // Neither call reached the server or started an activity.
        assertEquals(0, hits.get());
        assertNull(nextStarted());
    }

    @Test
    public void serverError_answersStatusFalseWithTheException() throws Exception {
        UZModuleContext call = view(serve(500, "boom".getBytes()), "gone.pdf");
        Dart.waitFor(() -> call.finished);
        // The message comes from the first answer and must equal the final one, which starts with
        // the IOException text for the 500 status.
        String msg = call.answers.get(0).getString("msg");
        assertAnswer(call, false, msg);
        assertTrue(msg, msg.startsWith("java.io.IOException: HTTP 500"));
        // No partial file is left behind after a failed download.
        assertFalse(new File(downloads, "gone.pdf").exists());
        assertNull(nextStarted());
    }

    @Test
    public void failedDownload_closesTheLoadingDialog() throws Exception {
        // Holds the reply so the dialog can be seen while the download is still waiting.
        hold = new CountDownLatch(1);
        UZModuleContext call = view(serve(404, new byte[0]), "gone.pdf", true);
        // Runs the main looper so the posted dialog is shown.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // Releasing the 404 reply must end the call with status false and close the dialog.
        hold.countDown();
        Dart.waitFor(() -> call.finished && !dialog.isShowing());
        assertFalse(call.answers.get(call.answers.size() - 1).getBoolean("status"));
        waitForModuleThreadsToEnd();
    }

    @Test
    public void localPdf_opensOnlyWithBothPermissions() throws Exception {
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        // A non-http path is opened in place as path/fileName, answered synchronously, with no
        // download.
        assertAnswer(view("/sdcard/docs", "local.pdf"), true, null);
        Intent started = nextStarted();
        assertNotNull(started);
        assertEquals(Uri.fromFile(new File("/sdcard/docs", "local.pdf")), started.getData());

        // Denying only the read permission is enough to refuse.
        shadowOf(app).denyPermissions(READ_EXTERNAL_STORAGE);
        assertAnswer(view("/sdcard/docs", "local.pdf"), false, "请先获取访问文件权限");
        assertNull(nextStarted());
    }
}
