/*
 * Calls MainActivity's document-scanner and JPEG channels as the Dart side does and checks their
 * replies against synthetic photos. Every image is drawn by sheet: a light quadrilateral at the
 * SHEET corners on a dark background, so the expected corners and the corrected size can be worked
 * out exactly. detect takes a single-byte-per-pixel frame and answers normalised corners, correct
 * takes a file path and answers the path of the warped image, and optimizeJpeg rewrites a JPEG and
 * answers whether it did. Images are decoded back through streams and checked by size and by
 * sampled pixel colour.
 */
package com.v20262972.uch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import results.PendingResult;

/** detect / correct on uch/paper_scanner and optimizeJpeg on uch/jpeg_optimizer, called as the Dart side calls them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaperScannerTest {
    /** A sheet drawn slightly askew on a 400x300 photo: top-left, top-right, bottom-right, bottom-left. */
    private static final float[] SHEET = {60, 50, 340, 70, 330, 250, 70, 240};
    /**
     * A fresh activity for each test, built before it in setUp.
     */
    private MainActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private PendingResult call(String channel, String method, Object... keysAndValues) {
        Map<String, Object> args = new HashMap<>();
        // Arguments go in as key, value pairs; an odd count would fail on the missing value.
        for (int i = 0; i < keysAndValues.length; i += 2) args.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return Dart.call(activity, channel, method, args);
    }

    /**
     * Paper (green 235) on background (green 40), so a single channel tells them apart; scale 0.5
     * gives a 200x150 frame with the sheet where it is in the 400x300 photo.
     */
    private static Bitmap sheet(int width, int height, float scale) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(40, 40, 40));
        Path path = new Path();
        path.moveTo(SHEET[0] * scale, SHEET[1] * scale);
        // Lines to the other three corners in order; close joins back to the first.
        for (int i = 2; i < 8; i += 2) path.lineTo(SHEET[i] * scale, SHEET[i + 1] * scale);
        path.close();
        Paint paint = new Paint();
        paint.setColor(Color.rgb(235, 235, 225));
        canvas.drawPath(path, paint);
        return bitmap;
    }

    private File photo(String name) throws Exception {
        File file = new File(activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 95 keeps the paper and background levels close to their drawn values.
            sheet(400, 300, 1).compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /** Decodes through a stream: BitmapFactory.decodeFile's close needs java.io opened to Robolectric. */
    private static Bitmap decode(String path) throws Exception {
        try (FileInputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    private static int[] pixels(String path) throws Exception {
        Bitmap bitmap = decode(path);
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // Row-major ARGB, one int per pixel, for exact comparison between files.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    @Test
    public void detectFindsTheSheetInAPreviewFrame() throws Exception {
        Bitmap frame = sheet(200, 150, 0.5f);
        int[] argb = new int[200 * 150];
        frame.getPixels(argb, 0, 200, 0, 0, 200, 150);
        byte[] gray = new byte[argb.length];
        // The green channel stands in for luminance, one byte per pixel.
        for (int i = 0; i < argb.length; i++) gray[i] = (byte) Color.green(argb[i]);
        List<?> corners = (List<?>) call("uch/paper_scanner", "detect", "bytes", gray, "width", 200, "height", 150).value;
        assertEquals(8, corners.size());
        for (int i = 0; i < 8; i++) {
            // Corners come back normalised to the frame: x by 400 and y by 300 on the full-size
            // scale, so (60, 50) is expected near (0.15, 0.167), within 0.02.
            assertEquals(SHEET[i] / (i % 2 == 0 ? 400 : 300), ((Number) corners.get(i)).doubleValue(), 0.02);
        }

        byte[] blank = new byte[200 * 150];
        Arrays.fill(blank, (byte) 128);
        // A uniform frame has no sheet and answers an empty list rather than an error.
        assertEquals(List.of(), call("uch/paper_scanner", "detect", "bytes", blank, "width", 200, "height", 150).value);
        // 100 bytes for a 20x6 frame that needs 120 is refused.
        assertEquals("ARG", call("uch/paper_scanner", "detect", "bytes", new byte[100], "width", 20, "height", 6).errorCode);
        // Here the byte count matches, but a frame one pixel high is still refused.
        assertEquals("ARG", call("uch/paper_scanner", "detect", "bytes", new byte[961], "width", 961, "height", 1).errorCode);
    }

    /** Asserts a corrected image of the sheet: its size, and the sheet's paper up to its corners. */
    private static void assertSheet(PendingResult result, int width, int height, int tolerance) throws Exception {
        // The reply is the corrected image's path.
        Bitmap image = decode((String) result.value);
        assertEquals(width, image.getWidth(), tolerance);
        assertEquals(height, image.getHeight(), tolerance);
        int w = image.getWidth(), h = image.getHeight();
        // Points three pixels in from each corner and the centre must all be paper, so the warp
        // leaves no background at its edges.
        for (int[] p : new int[][]{{3, 3}, {w - 4, 3}, {w - 4, h - 4}, {3, h - 4}, {w / 2, h / 2}}) {
            assertTrue(Color.green(image.getPixel(p[0], p[1])) > 200);
        }
    }

    @Test
    public void correctWarpsTheSheetUpright() throws Exception {
        String path = photo("photo.jpg").getPath();
        List<Double> corners = new ArrayList<>();
        List<Double> previewCorners = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            // The first corner (60, 50) becomes (0.15, 0.1667).
            corners.add(SHEET[i] / (i % 2 == 0 ? 400.0 : 300.0));
            // a square preview shows the photo's middle 300x300
            previewCorners.add((SHEET[i] - (i % 2 == 0 ? 50 : 0)) / 300.0);
        }
        // The longer of each pair of opposite sides: 281 x 190.
        assertSheet(call("uch/paper_scanner", "correct", "path", path, "corners", corners), 281, 190, 1);
        // Preview corners shift x by 50 before dividing by 300, so (60, 50) is (0.0333, 0.1667);
        // with previewAspectRatio 1.0 they must map back to the same sheet and a 281 by 190
        // result, 280.7 rounded.
        assertSheet(call("uch/paper_scanner", "correct", "path", path, "corners", previewCorners, "previewAspectRatio", 1.0), 281, 190, 1);
        // Without corners the sheet is detected in the photo itself, so the size may differ by up
        // to 4.
        assertSheet(call("uch/paper_scanner", "correct", "path", path), 281, 190, 4);
        ExifInterface exif = new ExifInterface(path);
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // A 90-degree EXIF orientation swaps the output to 190 by 281, so orientation is applied
        // before the warp.
        assertSheet(call("uch/paper_scanner", "correct", "path", path), 190, 281, 4);

        // A blank path is an argument error; an unreadable image behind a valid path fails the
        // correction instead.
        assertEquals("ARG", call("uch/paper_scanner", "correct", "path", " ").errorCode);
        File text = new File(activity.getCacheDir(), "note.jpg");
        Files.writeString(text.toPath(), "no image");
        assertEquals("CORRECT_FAILED", call("uch/paper_scanner", "correct", "path", text.getPath()).errorCode);
    }

    @Test
    public void optimizeJpegKeepsThePixels() throws Exception {
        File source = photo("source.jpg");
        File target = new File(activity.getCacheDir(), "optimized.jpg");
        assertEquals(true, call("uch/jpeg_optimizer", "optimizeJpeg", "source", source.getPath(), "destination", target.getPath()).value);
        // The optimised file is non-empty and not larger than the source, yet decodes to identical
        // pixels.
        assertTrue(target.length() > 0 && target.length() <= source.length());
        assertArrayEquals(pixels(source.getPath()), pixels(target.getPath()));

        File text = new File(activity.getCacheDir(), "note.txt");
        Files.writeString(text.toPath(), "no image");
        // A source that is not an image answers false, not an error.
        assertEquals(false, call("uch/jpeg_optimizer", "optimizeJpeg", "source", text.getPath(), "destination", target.getPath() + "2").value);
        // A destination equal to the source, or an empty source, is an argument error.
        assertEquals("ARG", call("uch/jpeg_optimizer", "optimizeJpeg", "source", source.getPath(), "destination", source.getPath()).errorCode);
        assertEquals("ARG", call("uch/jpeg_optimizer", "optimizeJpeg", "source", "", "destination", target.getPath()).errorCode);
    }
}
