package com.v20262972.uch;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * 文档扫描：在灰度预览帧中找出纸张（暗背景上的亮四边形）的四个角，并把照片中的纸张透视校正为正矩形。
 */
public final class PaperDocumentScanner {
    public static final PaperDocumentScanner INSTANCE = new PaperDocumentScanner();

    /** The longest side a photo is decoded at; larger photos are subsampled. */
    private static final int MAX_PHOTO_SIDE = 4096;
    /** The longest side of the copy of the photo that detection runs on. */
    private static final int DETECT_SIDE = 480;

    private PaperDocumentScanner() {
    }

    /**
     * 在 width*height 的灰度帧中找纸张，返回 8 个 0..1 的坐标（左上、右上、右下、左下的 x, y）；没有明显的纸张时返回空列表。
     */
    public final ArrayList<Double> detectCorners(int width, byte[] frame, int height) {
        int count = width * height;
        // Otsu's threshold splits the frame into a dark ground and a bright paper.
        long[] histogram = new long[256];
        long total = 0;
        for (int i = 0; i < count; i++) {
            int v = frame[i] & 0xFF;
            histogram[v]++;
            total += v;
        }
        int threshold = -1;
        double bestVariance = 0, darkMean = 0, brightMean = 0;
        long darkCount = 0, darkSum = 0;
        for (int t = 0; t < 255; t++) {
            darkCount += histogram[t];
            darkSum += t * histogram[t];
            long brightCount = count - darkCount;
            if (darkCount == 0 || brightCount == 0) continue;
            double dm = (double) darkSum / darkCount, bm = (double) (total - darkSum) / brightCount;
            double variance = (double) darkCount * brightCount * (bm - dm) * (bm - dm);
            if (variance > bestVariance) {
                bestVariance = variance;
                threshold = t;
                darkMean = dm;
                brightMean = bm;
            }
        }
        ArrayList<Double> corners = new ArrayList<>();
        // A blank or low-contrast frame has no paper that stands out.
        if (threshold < 0 || brightMean - darkMean < 40) return corners;

        // The largest 4-connected bright region is taken as the paper.
        int[] label = new int[count];
        int[] stack = new int[count];
        int bestLabel = 0, bestArea = 0;
        for (int start = 0, next = 1; start < count; start++) {
            if (label[start] != 0 || (frame[start] & 0xFF) <= threshold) continue;
            int area = 0, top = 0;
            label[start] = next;
            stack[top++] = start;
            while (top > 0) {
                int p = stack[--top], x = p % width;
                area++;
                int[] neighbours = {x > 0 ? p - 1 : -1, x < width - 1 ? p + 1 : -1, p - width, p + width};
                for (int q : neighbours) {
                    if (q >= 0 && q < count && label[q] == 0 && (frame[q] & 0xFF) > threshold) {
                        label[q] = next;
                        stack[top++] = q;
                    }
                }
            }
            if (area > bestArea) {
                bestArea = area;
                bestLabel = next;
            }
            next++;
        }

        // Its corners are the points farthest out along the diagonals: top-left has the least x+y,
        // bottom-right the most, top-right the most x-y, bottom-left the least.
        int[] best = new int[8];
        int minSum = Integer.MAX_VALUE, maxSum = Integer.MIN_VALUE, minDiff = Integer.MAX_VALUE, maxDiff = Integer.MIN_VALUE;
        for (int p = 0; p < count; p++) {
            if (label[p] != bestLabel) continue;
            int x = p % width, y = p / width;
            if (x + y < minSum) { minSum = x + y; best[0] = x; best[1] = y; }
            if (x - y > maxDiff) { maxDiff = x - y; best[2] = x; best[3] = y; }
            if (x + y > maxSum) { maxSum = x + y; best[4] = x; best[5] = y; }
            if (x - y < minDiff) { minDiff = x - y; best[6] = x; best[7] = y; }
        }
        // The region must fill most of its quadrilateral, and the quadrilateral a fair part of the
        // frame, or it is no sheet of paper.
        double quadArea = 0;
        for (int i = 0; i < 8; i += 2) {
            quadArea += best[i] * best[(i + 3) % 8] - best[(i + 2) % 8] * best[i + 1];
        }
        quadArea = Math.abs(quadArea) / 2;
        if (quadArea < count * 0.05 || bestArea < quadArea * 0.85) return corners;
        for (int i = 0; i < 8; i += 2) {
            corners.add((best[i] + 0.5) / width);
            corners.add((best[i + 1] + 0.5) / height);
        }
        return corners;
    }

    /**
     * 读取 path 处的照片（按 EXIF 方向转正），把 corners 围成的四边形校正为矩形，以 JPEG 存入 cacheDir，返回其绝对路径。
     * corners 为预览中的 0..1 坐标，预览按 previewAspectRatio（宽/高）居中裁切显示照片；没有 corners 时自行检测，检测不到则用整张照片。
     */
    public final String scanToFile(String path, File cacheDir, double[] corners, Double previewAspectRatio) throws IOException {
        Bitmap photo = decodeUpright(path);
        int w = photo.getWidth(), h = photo.getHeight();
        double[] normalised = corners;
        double visibleW = w, visibleH = h;
        if (normalised == null) {
            // Without corners from the preview the photo is searched itself; the whole photo when
            // no paper stands out.
            ArrayList<Double> found = detectCorners(photo);
            normalised = found.isEmpty() ? new double[]{0, 0, 1, 0, 1, 1, 0, 1} : new double[8];
            for (int i = 0; i < found.size(); i++) normalised[i] = found.get(i);
        } else if (normalised.length != 8) {
            throw new IllegalArgumentException("8 corner coordinates required");
        } else if (previewAspectRatio != null && previewAspectRatio > 0) {
            // The preview shows the middle of the photo at its own aspect ratio; the ratio is taken
            // in the photo's orientation, so 4:3 and 3:4 name the same preview.
            double ratio = previewAspectRatio;
            if ((ratio > 1) != (w > h)) ratio = 1 / ratio;
            if (ratio > (double) w / h) visibleH = w / ratio;
            else visibleW = h * ratio;
        }
        double[] quad = new double[8];
        for (int i = 0; i < 8; i += 2) {
            quad[i] = (w - visibleW) / 2 + normalised[i] * visibleW;
            quad[i + 1] = (h - visibleH) / 2 + normalised[i + 1] * visibleH;
        }

        // The output takes the longer of each pair of opposite sides.
        int outW = (int) Math.round(Math.max(Math.hypot(quad[2] - quad[0], quad[3] - quad[1]), Math.hypot(quad[4] - quad[6], quad[5] - quad[7])));
        int outH = (int) Math.round(Math.max(Math.hypot(quad[6] - quad[0], quad[7] - quad[1]), Math.hypot(quad[4] - quad[2], quad[5] - quad[3])));
        outW = Math.max(1, outW);
        outH = Math.max(1, outH);
        int[] source = new int[w * h];
        photo.getPixels(source, 0, w, 0, 0, w, h);
        photo.recycle();
        int[] out = warp(source, w, h, quad, outW, outH);
        Bitmap result = Bitmap.createBitmap(out, outW, outH, Bitmap.Config.ARGB_8888);
        File file = File.createTempFile("paper-scan-", ".jpg", cacheDir);
        try (OutputStream stream = new FileOutputStream(file)) {
            if (!result.compress(Bitmap.CompressFormat.JPEG, 90, stream)) throw new IOException("JPEG encode failed");
        } finally {
            result.recycle();
        }
        return file.getAbsolutePath();
    }

    /** Decodes the photo, subsampled to at most MAX_PHOTO_SIDE, and turns it as its EXIF orientation says. */
    private static Bitmap decodeUpright(String path) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = new FileInputStream(path)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_PHOTO_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap;
        int orientation;
        try (InputStream in = new FileInputStream(path)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        if (bitmap == null) throw new IOException("无法读取图片: " + path);
        try (InputStream in = new FileInputStream(path)) {
            orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        }
        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL: matrix.setScale(-1, 1); break;
            case ExifInterface.ORIENTATION_ROTATE_180: matrix.setRotate(180); break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL: matrix.setScale(1, -1); break;
            case ExifInterface.ORIENTATION_TRANSPOSE: matrix.setRotate(90); matrix.postScale(-1, 1); break;
            case ExifInterface.ORIENTATION_ROTATE_90: matrix.setRotate(90); break;
            case ExifInterface.ORIENTATION_TRANSVERSE: matrix.setRotate(-90); matrix.postScale(-1, 1); break;
            case ExifInterface.ORIENTATION_ROTATE_270: matrix.setRotate(-90); break;
            default: return bitmap;
        }
        Bitmap upright = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (upright != bitmap) bitmap.recycle();
        return upright;
    }

    /** Runs detectCorners on a grayscale copy of the photo, scaled down to at most DETECT_SIDE. */
    private ArrayList<Double> detectCorners(Bitmap photo) {
        float scale = Math.min(1f, (float) DETECT_SIDE / Math.max(photo.getWidth(), photo.getHeight()));
        int w = Math.max(1, Math.round(photo.getWidth() * scale)), h = Math.max(1, Math.round(photo.getHeight() * scale));
        Bitmap small = Bitmap.createScaledBitmap(photo, w, h, true);
        int[] pixels = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        if (small != photo) small.recycle();
        byte[] gray = new byte[w * h];
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            gray[i] = (byte) ((((c >> 16) & 0xFF) * 77 + ((c >> 8) & 0xFF) * 150 + (c & 0xFF) * 29) >> 8);
        }
        return detectCorners(w, gray, h);
    }

    /**
     * Maps each output pixel through the homography that takes the unit square onto the quadrilateral
     * (top-left, top-right, bottom-right, bottom-left) and samples the source bilinearly there.
     */
    private static int[] warp(int[] source, int w, int h, double[] q, int outW, int outH) {
        double dx1 = q[2] - q[4], dx2 = q[6] - q[4], dx3 = q[0] - q[2] + q[4] - q[6];
        double dy1 = q[3] - q[5], dy2 = q[7] - q[5], dy3 = q[1] - q[3] + q[5] - q[7];
        double det = dx1 * dy2 - dx2 * dy1;
        double g = det == 0 ? 0 : (dx3 * dy2 - dx2 * dy3) / det;
        double k = det == 0 ? 0 : (dx1 * dy3 - dx3 * dy1) / det;
        double a = q[2] - q[0] + g * q[2], b = q[6] - q[0] + k * q[6], c = q[0];
        double d = q[3] - q[1] + g * q[3], e = q[7] - q[1] + k * q[7], f = q[1];
        int[] out = new int[outW * outH];
        for (int y = 0; y < outH; y++) {
            double v = (y + 0.5) / outH;
            for (int x = 0; x < outW; x++) {
                double u = (x + 0.5) / outW;
                double z = g * u + k * v + 1;
                double sx = (a * u + b * v + c) / z - 0.5, sy = (d * u + e * v + f) / z - 0.5;
                out[y * outW + x] = sample(source, w, h, sx, sy);
            }
        }
        return out;
    }

    /** The colour at (x, y) of the source, blended from its four nearest pixels; edges are clamped. */
    private static int sample(int[] source, int w, int h, double x, double y) {
        x = Math.max(0, Math.min(w - 1, x));
        y = Math.max(0, Math.min(h - 1, y));
        int x0 = (int) x, y0 = (int) y, x1 = Math.min(x0 + 1, w - 1), y1 = Math.min(y0 + 1, h - 1);
        double fx = x - x0, fy = y - y0;
        int p00 = source[y0 * w + x0], p10 = source[y0 * w + x1], p01 = source[y1 * w + x0], p11 = source[y1 * w + x1];
        int colour = 0xFF000000;
        for (int shift = 0; shift < 24; shift += 8) {
            double top = ((p00 >> shift) & 0xFF) * (1 - fx) + ((p10 >> shift) & 0xFF) * fx;
            double bottom = ((p01 >> shift) & 0xFF) * (1 - fx) + ((p11 >> shift) & 0xFF) * fx;
            colour |= (int) Math.round(top * (1 - fy) + bottom * fy) << shift;
        }
        return colour;
    }
}
