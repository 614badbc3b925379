/*
 * Runs document corner detection for one preview frame on a worker thread started by the detect
 * command. It then posts either a ScanResultRunnable with the corner list or a ScanErrorRunnable
 * to the UI thread, and hands each one the caller's pending result.
 */
package app.bridge;

import webview.bridge.ScanResultRunnable;

import com.v20262972.uch.MainActivity;
import com.v20262972.uch.PaperDocumentScanner;

import java.util.ArrayList;

import results.PendingResult;
import scan.ScanErrorRunnable;

/// 预览帧角点检测任务：后台跑 [PaperDocumentScanner.detectCorners]，结果切回主线程。
public final class FrameDetectTask implements Runnable {
  public final byte[] frame;
  public final int width;
  public final int height;
  public final MainActivity activity;
  public final PendingResult callback;

  public FrameDetectTask(byte[] frame, int width, int height, MainActivity activity, PendingResult callback) {
    this.frame = frame;
    this.width = width;
    this.height = height;
    this.activity = activity;
    this.callback = callback;
  }

  @Override
  public void run() {
    try {
      // detectCorners takes width, frame, height in that order, which differs from the field
      // order.
      ArrayList corners = PaperDocumentScanner.INSTANCE.detectCorners(width, frame, height);
      activity.runOnUiThread(new ScanResultRunnable(28, callback, corners));
    } catch (Exception e) {
      activity.runOnUiThread(new ScanErrorRunnable(callback, 3));
    }
  }
}
