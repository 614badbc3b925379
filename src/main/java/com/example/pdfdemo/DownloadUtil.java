/*
 * Streams one HTTP resource to a file on its own thread and reports progress, success or failure
 * to the listener, always from that worker thread.
 */
package com.example.pdfdemo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a url into dir/fileName on a worker thread. Progress is reported as a whole percent each time
 * it changes (only when the server gives the length); any failure, an HTTP error status too, ends in
 * onDownloadFailed.
 */
public class DownloadUtil {

    public interface OnDownloadListener {
        void onDownloadSuccess(File file);

        void onDownloading(int progress);

        void onDownloadFailed(Exception e);
    }

    /**
     * Returns at once after starting the worker; the callbacks never run on the caller's thread.
     */
    public static void download(final String url, final String dir, final String fileName, final OnDownloadListener listener) {
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(dir, fileName);
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    int code = connection.getResponseCode();
                    // A non-2xx status is thrown before the directory or file is touched, so it
                    // reaches onDownloadFailed like any other error.
                    if (code < 200 || code >= 300) {
                        throw new IOException("HTTP " + code + " " + connection.getResponseMessage());
                    }
                    // -1 when the server sends no length.
                    long total = connection.getContentLengthLong();
                    new File(dir).mkdirs();
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        long done = 0;
                        int last = -1;
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                            done += len;
                            // With total 20000 and 8192-byte reads, progress goes 40, 81, 100.
                            // With no length it stays -1, which is never above last, so
                            // onDownloading is never called.
                            int progress = total > 0 ? (int) (done * 100 / total) : -1;
                            // Several reads can map to the same percent; only a rise is reported.
                            if (progress > last) {
                                last = progress;
                                listener.onDownloading(progress);
                            }
                        }
                    }
                } catch (Exception e) {
                    listener.onDownloadFailed(e);
                    return;
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                // Runs only after the streams are closed and the connection is disconnected, so
                // the file is complete when the listener gets it.
                listener.onDownloadSuccess(file);
            }
        }, "DownloadUtil");
        worker.start();
    }
}
