/*
 * Drives MainActivity inside Robolectric through a fixed sequence of Dart.call requests on named
 * channels, printing each result or the messages the Messenger sent back. Steps that need a system
 * screen or background work fake the platform side with Robolectric shadows, such as registered
 * content streams, delivered activity results and resolve info. Those steps then wait on a
 * condition before printing. One local HTTP server feeds both the progressive PDF download and the
 * PDFdemo module, and it is stopped before the uni-app picker step, so the steps depend on their
 * order.
 */
package com.v20262972.uch;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;

import com.example.pdfdemo.PDFdemo;
import com.sun.net.httpserver.HttpServer;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import io.dcloud.uts.UTSAndroid;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import messaging.Messenger;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import results.PendingResult;
import uts.sdk.modules.pChooseFile.MyCallBack;
import uts.sdk.modules.pChooseFile.PFile;

/**
 * Starts the app: MainActivity launched under Robolectric, with a short run that plays the Dart side
 * (and the APICloud and uni-app hosts) and prints what comes back. Not part of the test run; see README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {
    /**
     * The Robolectric application; its cache dir holds every file written here, and its content
     * resolver shadow serves the registered streams.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** The document picker's provider: one file, report.pdf. */
    public static class PickedFiles extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "application/pdf"; }
        /**
         * Ignores the uri and projection and always answers one row with only a display name, so
         * any lookup of a name under the "picked" authority yields report.pdf.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{"report.pdf"});
            return cursor;
        }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Prints one line per step, such as "initSdks -> " followed by the result's toString.
     */
    private static void print(String what, Object answer) {
        System.out.println(what + " -> " + answer);
    }

    /** A file server on 127.0.0.1 that answers Range requests with 206 and others with the whole file. */
    private static HttpServer serve(byte[] file) throws Exception {
        // Port 0 lets the system pick a free port; the chosen one is read back from
        // server.getAddress() when the url is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            byte[] body = file;
            if (range != null) {
                // Only a single "bytes=start-end" range is parsed, and the end is inclusive, hence
                // the +1. For example, "bytes=0-1023" returns 1024 bytes with status 206.
                String[] ends = range.substring("bytes=".length()).split("-");
                body = Arrays.copyOfRange(file, Integer.parseInt(ends[0]), Integer.parseInt(ends[1]) + 1);
            }
            // The length is sent up front, so the response is not chunked.
            exchange.sendResponseHeaders(range != null ? 206 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    /**
     * One long method so that state such as the activity, the Messenger and the server carries
     * from step to step.
     */
    @Test
    public void start() throws Exception {
        // setup() takes the activity through create, start and resume, so the messenger field is
        // ready before any call.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Messenger messenger = activity.messenger;

        print("openWeChat", Dart.call(activity, "uch/wechat", "openWeChat", null));
        print("initSdks", Dart.call(activity, "uch/sdk", "initSdks", null));
        File report = new File(context.getCacheDir(), "report.txt");
        Files.writeString(report.toPath(), "hello");
        print("publishToDownloads", Dart.call(activity, "uch/downloads", "publishToDownloads",
                Map.of("srcPath", report.getPath(), "displayName", "report.txt", "mimeType", "text/plain")));

        // Two files shared into the app.
        ArrayList<Uri> shared = new ArrayList<>(List.of(Uri.parse("content://share/1"), Uri.parse("content://share/2")));
        // Each stream's bytes are its own uri text, so the two shared files can be told apart in
        // what is sent on uch/share.
        for (Uri uri : shared) {
            shadowOf(context.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(uri.toString().getBytes()));
        }
        activity.onNewIntent(new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, shared));
        // The share is reported asynchronously, so this waits until something has been sent on
        // uch/share.
        Dart.waitFor(() -> !messenger.sentOn("uch/share").isEmpty());
        print("share", messenger.sentOn("uch/share").get(0));

        // pickImages: the system photo picker opens (request 48192); two photos come back in pick order.
        PendingResult picked = messenger.call("uch/photo_picker", "pickImages", Map.of("limit", 5));
        // Waits until pickImages has started the picker, because the shadow records the start only
        // after the call has been handled.
        Dart.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        print("picker", picker.getAction() + " max " + picker.getIntExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, 0));
        // The uris are numbered in reverse, so pick order differs from id order.
        Uri first = Uri.parse("content://photos/2");
        Uri second = Uri.parse("content://photos/1");
        shadowOf(context.getContentResolver()).registerInputStream(first, new ByteArrayInputStream(new byte[]{1, 2}));
        shadowOf(context.getContentResolver()).registerInputStream(second, new ByteArrayInputStream(new byte[]{3}));
        ClipData clip = ClipData.newRawUri(null, first);
        clip.addItem(new ClipData.Item(second));
        Intent data = new Intent().setData(first);
        data.setClipData(clip);
        // The first photo goes both in data and as the first clip item, matching what the picker
        // returns.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, data);
        Dart.waitFor(() -> picked.answered);
        print("pickImages", picked);

        // detect on a 160x120 grayscale preview frame: a bright sheet on a dark desk.
        byte[] frame = new byte[160 * 120];
        // Pixels with x in 30..129 and y in 20..99 are 230 and the rest are 30, which gives an
        // 8000-pixel sheet on a 19200-pixel frame.
        for (int i = 0; i < frame.length; i++) {
            int x = i % 160, y = i / 160;
            frame[i] = (byte) (x >= 30 && x < 130 && y >= 20 && y < 100 ? 230 : 30);
        }
        print("detect", Dart.call(activity, "uch/paper_scanner", "detect", Map.of("bytes", frame, "width", 160, "height", 120)));
        // correct: a photo of such a sheet, with corners from a 4:3 preview; then optimizeJpeg on the result.
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(Color.DKGRAY);
        Paint paper = new Paint();
        paper.setColor(Color.WHITE);
        canvas.drawRect(60, 50, 340, 250, paper);
        File jpeg = new File(context.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The sheet spans 60..340 of 400 and 50..250 of 300, which is 0.15..0.85 and about
        // 0.17..0.83 as fractions. A 4:3 preview of a 400x300 photo shows the whole photo, so
        // these fractions land on the sheet's edges.
        PendingResult corrected = Dart.call(activity, "uch/paper_scanner", "correct", Map.of("path", jpeg.getPath(),
                "corners", List.of(0.15, 0.17, 0.85, 0.17, 0.85, 0.83, 0.15, 0.83), "previewAspectRatio", 4.0 / 3));
        print("correct", corrected);
        // The corrected result's value is used as the path of the JPEG to optimise.
        print("optimizeJpeg", Dart.call(activity, "uch/jpeg_optimizer", "optimizeJpeg",
                Map.of("source", (String) corrected.value, "destination", context.getCacheDir() + "/scan-optimized.jpg")));

        // Progressive PDF download of 14 MiB (head, middle and tail chunks), with its events.
        byte[] pdf = new byte[14 << 20];
        // 14 << 20 is 14,680,064 bytes; only the first byte is set and the rest stay zero.
        pdf[0] = '%';
        HttpServer server = serve(pdf);
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        print("start", Dart.call(activity, "uch/progressive_pdf", "start", Map.of("url", url + "/doc.pdf",
                "destPath", new File(context.getCacheDir(), "doc.pdf").getPath(), "fileSize", pdf.length)));
        // Waits until the onComplete event has been sent, then prints every event on that channel
        // in the order it was sent.
        Dart.waitFor(() -> messenger.sentOn("uch/progressive_pdf").stream().anyMatch(c -> c.method.equals("onComplete")));
        messenger.sentOn("uch/progressive_pdf").forEach(call -> print("event", call));

        // The APICloud engine: a page hosts PDFdemo, which fetches the PDF and opens the viewer.
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        // Both storage permissions are granted on the page's application before the module asks
        // for them.
        shadowOf(page.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        PDFdemo pdfModule = new PDFdemo(new UZWebView(page));
        UZModuleContext permission = new UZModuleContext(new JSONObject());
        // PDFdemo answers through the context, so the answers list is printed rather than a return
        // value.
        pdfModule.jsmethod_requestPermisssion(permission);
        print("requestPermisssion", permission.answers);
        JSONObject args = new JSONObject().put("fileName", "manual.pdf").put("path", url + "/manual.pdf");
        UZModuleContext download = new UZModuleContext(args);
        pdfModule.jsmethod_viewpdfFile_sync(download);
        // A one-element array lets the waiting lambda keep the intent it takes. Each
        // getNextStartedActivity call consumes one intent, so starts without data are skipped.
        Intent[] viewer = new Intent[1];
        Dart.waitFor(() -> (viewer[0] = shadowOf(page).getNextStartedActivity()) != null && viewer[0].getData() != null);
        Dart.waitFor(() -> download.finished);
        // Only the last answer is printed, the one given when the download finished.
        print("viewpdfFile_sync", download.answers.get(download.answers.size() - 1) + " viewer " + viewer[0].getData());
        UZModuleContext cached = new UZModuleContext(args);
        // The same arguments again; the answers and the viewer intent are read at once, with no
        // wait.
        pdfModule.jsmethod_viewpdfFile_sync(cached);
        print("viewpdfFile_sync again", cached.answers + " viewer " + shadowOf(page).getNextStartedActivity().getData());
        // Stops the server without delay; no later step uses the url.
        server.stop(0);

        // The uni-app runtime: its page, a document picker, and the file picked there.
        UTSAndroid.INSTANCE.setAppContext(context);
        // The uni-app runtime gets both the application context and the page as its current
        // activity.
        UTSAndroid.INSTANCE.setUniActivity(page);
        ResolveInfo documents = new ResolveInfo();
        documents.activityInfo = new ActivityInfo();
        documents.activityInfo.packageName = "com.android.documentsui";
        documents.activityInfo.name = "Picker";
        // Without a resolve entry for this exact GET_CONTENT intent, the shadow package manager
        // would find no activity to handle it.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE), documents);
        Uri chosen = Uri.parse("content://picked/report");
        // Registers PickedFiles under the "picked" authority, so a name lookup on the chosen uri
        // resolves to report.pdf while its bytes come from the stream registered next.
        Robolectric.setupContentProvider(PickedFiles.class, "picked");
        shadowOf(context.getContentResolver()).registerInputStream(chosen, new ByteArrayInputStream(new byte[]{4, 5}));
        PFile.Companion.chooseFile(new MyCallBack(path -> {
            print("chooseFile", path);
            return Unit.INSTANCE;
        }));
        // The request code is taken from the started intent, so the result is delivered to the
        // same request chooseFile made.
        int requestCode = shadowOf(page).getNextStartedActivityForResult().requestCode;
        UTSAndroid.INSTANCE.deliverActivityResult(requestCode, Activity.RESULT_OK, new Intent().setData(chosen));
    }
}
