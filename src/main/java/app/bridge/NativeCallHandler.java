/*
 * Answers method-channel calls for one command group, chosen by the kind fixed at construction, so
 * an instance accepts only its own method names and replies notImplemented to the rest. Where
 * arguments are required, missing or invalid ones get an ARG error before any work starts. JPEG
 * optimizing, frame detection and photo correction go to a new thread, with the listener passed on
 * as a PendingResult. The picker, WeChat, SDK, download-publishing and PDF-download commands run
 * on the calling thread against state held by MainActivity.
 */
package app.bridge;

import webview.bridge.WebCallbackTask;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.ext.SdkExtensions;
import android.provider.MediaStore;
import android.util.Log;

import com.v20262972.uch.MainActivity;
import com.v20262972.uch.OrderedPhotoPickerActivity;

import java.util.ArrayList;
import java.util.Collections;

import messaging.MethodCallHandler;
import messaging.MethodCallRequest;
import messaging.ResultListener;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;
import results.PendingResult;

/// 各原生通道指令的调用处理：`start`/`prioritize`/`cancel` PDF 下载、`pickImages` 相册、
/// `detect`/`correct` 文档识别、`openWeChat`、`initSdks`、`publishToDownloads`、`optimizeJpeg` JPEG 优化均在此派发。
/// onMethodCall 按 [kind] 分发到对应指令，参数缺失/非法返 ARG 错，相册忙返 PICKER_BUSY，相册打开失败返 PICKER_OPEN，
/// 发布失败返 FAIL，未知指令返 notImplemented。
public final class NativeCallHandler implements MethodCallHandler {
  /**
   * Selects the switch branch that onMethodCall runs. Values 0 to 5 each map to one command group,
   * and any other value maps to the PDF download commands.
   */
  public final int kind;
  public final MainActivity activity;

  public NativeCallHandler(MainActivity activity, int kind) {
    this.kind = kind;
    this.activity = activity;
  }

  @Override
  public void onMethodCall(MethodCallRequest call, ResultListener result) {
    switch (kind) {
      // ---- kind 0：JPEG 优化（optimizeJpeg） ----
      case 0: {
        if (!"optimizeJpeg".equals(call.method)) {
          result.notImplemented();
        } else {
          String source = (String) call.argument("source");
          String destination = (String) call.argument("destination");
          // Both paths must be non-blank and must differ, so a source and destination that are
          // both "/a.jpg" get ARG.
          if (source == null || StringsKt.isBlank(source) || destination == null || StringsKt.isBlank(destination) || source.equals(destination)) {
            result.error("ARG", "Separate image paths required", null);
          } else {
            new Thread(new WebCallbackTask(source, destination, activity, (PendingResult) result, 11)).start();
          }
        }
        return;
      }
      // ---- kind 1：相册选择（pickImages） ----
      case 1: {
        if (!"pickImages".equals(call.method)) {
          result.notImplemented();
        } else {
          // The dispatcher's session carries the picker state across calls. Its pendingResult
          // doubles as a busy flag, so only one pick can be open at a time.
          ResultHandler session = activity.resultDispatcher.getValue();
          Integer argLimit = (Integer) call.argument("limit");
          // A missing limit means 100, and it is later clamped to 2..100, so 1 becomes 2 and 500
          // stays 100.
          int maxCount = argLimit != null ? argLimit.intValue() : 100;
          picker.PhotoFilter photoFilter = picker.PhotoFilter.INSTANCE;
          picker.VideoFilter videoFilter = picker.VideoFilter.INSTANCE;
          Activity sActivity = session.activity;
          if (session.pendingResult != null) {
            result.error("PICKER_BUSY", "请先完成当前图片选择", null);
          } else {
            // The listener is stored before launching so the session is marked busy. If launching
            // throws, the catch clears it so later calls are not refused forever.
            PendingResult pending = session.pendingResult = (PendingResult) result;
            try {
              session.parser = new picker.MultiPickContract(RangesKt.coerceIn(maxCount, 2, 100));
              int sdkInt = Build.VERSION.SDK_INT;
              // Where the platform photo picker exists (API 33+, or API 30+ with R extension level
              // 2 or higher), the platform's pick limit is used; otherwise the option is
              // unbounded.
              int maxItems = (sdkInt >= 33 || (sdkInt >= 30 && SdkExtensions.getExtensionVersion(Build.VERSION_CODES.R) >= 2)) ? MediaStore.getPickImagesMaxLimit() : Integer.MAX_VALUE;
              picker.MediaTypeAll mediaType = picker.MediaTypeAll.INSTANCE;
              request.PickerOptions options = new request.PickerOptions();
              options.mediaType = videoFilter;
              if (sdkInt >= 33 || (sdkInt >= 30 && SdkExtensions.getExtensionVersion(Build.VERSION_CODES.R) >= 2)) {
                MediaStore.getPickImagesMaxLimit();
              }
              options.mediaType = mediaType;
              options.maxItems = maxItems;
              options.allowMultiple = true;
              options.filter = photoFilter;
              Intent intent;
              // The contract's intent is used when the platform picker exists or a system activity
              // answers the PICK_IMAGES action. Otherwise the app's own OrderedPhotoPickerActivity
              // is launched with the clamped limit.
              if (sdkInt >= 33 || (sdkInt >= 30 && SdkExtensions.getExtensionVersion(Build.VERSION_CODES.R) >= 2) || sActivity.getPackageManager().resolveActivity(new Intent("androidx.activity.result.contract.action.PICK_IMAGES"), PackageManager.MATCH_DEFAULT_ONLY | PackageManager.MATCH_SYSTEM_ONLY) != null) {
                intent = session.parser.createIntent(sActivity, options);
              } else {
                intent = new Intent(sActivity, OrderedPhotoPickerActivity.class).putExtra("limit", RangesKt.coerceIn(maxCount, 2, 100));
              }
              // startActivityForResult with a fixed request code means the pick ends as an
              // activity result for the host activity, not as a return value here.
              sActivity.startActivityForResult(intent, 48192);
            } catch (Exception e) {
              session.pendingResult = null;
              pending.error("PICKER_OPEN", "无法打开相册，请重试", null);
            }
          }
        }
        return;
      }
      // ---- kind 2：文档识别（detect/correct） ----
      case 2: {
        String method = call.method;
        if ("detect".equals(method)) {
          byte[] bytes = (byte[]) call.argument("bytes");
          Integer argW = (Integer) call.argument("width");
          int width = argW != null ? argW.intValue() : 0;
          Integer argH = (Integer) call.argument("height");
          int height = argH != null ? argH.intValue() : 0;
          // A frame must be 1..960 pixels per side with exactly one byte per pixel, so 640x480
          // needs 307200 bytes. A missing width or height becomes 0 and fails. The cap keeps
          // width*height at most 921600, far from int overflow.
          if (bytes != null && 1 <= width && width < 961 && 1 <= height && height < 961 && bytes.length == width * height) {
            new Thread(new FrameDetectTask(bytes, width, height, activity, (PendingResult) result)).start();
          } else {
            result.error("ARG", "Invalid preview frame", null);
          }
        } else if (!"correct".equals(method)) {
          result.notImplemented();
        } else {
          String path = (String) call.argument("path");
          if (path == null || StringsKt.isBlank(path)) {
            result.error("ARG", "Photo path required", null);
          } else {
            // Only a non-blank path is checked here, and the full call object is handed to the
            // task.
            new Thread(new WebCallbackTask(path, activity, call, (PendingResult) result, 10)).start();
          }
        }
        return;
      }
      // ---- kind 3：调起微信（openWeChat） ----
      case 3: {
        if (!"openWeChat".equals(call.method)) {
          result.notImplemented();
        } else {
          // A null launch intent means no launchable package by that name. This is reported as
          // success(false), not as an error, so callers branch on the boolean.
          Intent launch = activity.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
          if (launch == null) {
            result.success(false);
          } else {
            activity.startActivity(launch);
            result.success(true);
          }
        }
        return;
      }
      // ---- kind 4：SDK 初始化（initSdks） ----
      case 4: {
        if (!"initSdks".equals(call.method)) {
          result.notImplemented();
        } else {
          // Runs synchronously on the calling thread with the application context, then replies
          // null.
          v6.SdkInitializer.initialize(activity.getApplicationContext());
          result.success(null);
        }
        return;
      }
      // ---- kind 5：发布到下载目录（publishToDownloads） ----
      case 5: {
        if (!"publishToDownloads".equals(call.method)) {
          result.notImplemented();
        } else {
          String src = (String) call.argument("srcPath");
          String name = (String) call.argument("displayName");
          String mime = (String) call.argument("mimeType");
          if (src == null || src.length() == 0 || name == null || name.length() == 0) {
            result.error("ARG", "srcPath/displayName required", null);
          } else {
            try {
              // A missing mimeType falls back to the generic binary type. Any exception from
              // saveToDownloads is logged and returned as FAIL with its message, which may be
              // null.
              if (mime == null) mime = "application/octet-stream";
              result.success(activity.saveToDownloads(src, name, mime));
            } catch (Exception e) {
              Log.e("MainActivity", "publishToDownloads failed", e);
              String message = e.getMessage();
              result.error("FAIL", message, null);
            }
          }
        }
        return;
      }
      // ---- 其余 kind：PDF 渐进下载（start/prioritize/cancel） ----
      default: {
        String method = call.method;
        // A null method name falls through to notImplemented.
        if (method != null) {
          switch (method) {
            case "cancel": {
              activity.progressivePdf.cancel();
              result.success(null);
              return;
            }
            case "start": {
              String url = (String) call.argument("url");
              String destPath = (String) call.argument("destPath");
              Object argFileSize = call.argument("fileSize");
              // Numeric arguments accept any Number and are converted, so both int and long
              // channel values work, and a non-number counts as absent. Optional values default to
              // initialDownloaded 0, headEnd and tailStart -1, and skipPhase1 false. fileSize is
              // the only required number.
              Number fileSizeNum = argFileSize instanceof Number ? (Number) argFileSize : null;
              Long fileSize = fileSizeNum != null ? Long.valueOf(fileSizeNum.longValue()) : null;
              Boolean argSkip = (Boolean) call.argument("skipPhase1");
              boolean skipPhase1 = argSkip != null ? argSkip.booleanValue() : false;
              Object argInitDl = call.argument("initialDownloaded");
              Number initDlNum = argInitDl instanceof Number ? (Number) argInitDl : null;
              long initialDownloaded = initDlNum != null ? initDlNum.longValue() : 0L;
              Object argHeadEnd = call.argument("headEnd");
              Number headEndNum = argHeadEnd instanceof Number ? (Number) argHeadEnd : null;
              long headEnd = headEndNum != null ? headEndNum.longValue() : -1L;
              Object argTailStart = call.argument("tailStart");
              Number tailNum = argTailStart instanceof Number ? (Number) argTailStart : null;
              long tailStart = tailNum != null ? tailNum.longValue() : -1L;
              if (url == null || url.length() == 0 || destPath == null || destPath.length() == 0 || fileSize == null) {
                result.error("ARG", "url/destPath/fileSize required", null);
              } else {
                activity.progressivePdf.start(url, destPath, fileSize.longValue(), skipPhase1, initialDownloaded, headEnd, tailStart);
                result.success(null);
              }
              return;
            }
            case "prioritize": {
              Object argFraction = call.argument("fraction");
              Number fractionNum = argFraction instanceof Number ? (Number) argFraction : null;
              double fraction = fractionNum != null ? fractionNum.doubleValue() : 0.0d;
              DownloadManager downloadManager = activity.progressivePdf;
              // The fraction is clamped to 0..1 and scaled by the total size, so 0.25 of 4000000
              // bytes targets byte 1000000. A value of 1.7 is treated as 1.
              if (fraction < 0.0d) fraction = 0.0d;
              if (fraction > 1.0d) fraction = 1.0d;
              long prioritizeByte = (long) (fraction * downloadManager.totalBytes);
              // The list is reordered under the manager's lock so the sort cannot interleave with
              // other code that synchronizes on it. Lists of zero or one chunk are left alone.
              synchronized (downloadManager.lock) {
                ArrayList pendingChunks = downloadManager.pendingChunks;
                if (pendingChunks.size() > 1) {
                  Collections.sort(pendingChunks, new ChunkMidpointComparator(prioritizeByte));
                }
              }
              result.success(null);
              return;
            }
            default:
              break;
          }
        }
        result.notImplemented();
        return;
      }
    }
  }
}
