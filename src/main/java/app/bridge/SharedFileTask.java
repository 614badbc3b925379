/*
 * Imports shared content URIs and reports them over the channel in two passes of the same class. A
 * mode-1 task, run off the UI thread, copies each URI into the cache directory's wechat_import
 * folder and collects the local paths. It then posts a mode-0 task to the UI thread, which sends
 * that list as a sharedFiles channel call. URIs that fail to copy are logged and dropped.
 */
package app.bridge;

import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.v20262972.uch.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.regex.Pattern;

import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;
import messaging.MessageChannel;

/// 共享文件路径任务。模式0：在主线程通过 channel 派发 sharedFiles 事件；
/// 模式1：读取 content uri 的显示名，把文件拷贝到缓存目录 wechat_import，
/// 再切回主线程以模式0 派发拷贝后的路径。
public final class SharedFileTask implements Runnable {
  public final int mode;
  public final MainActivity activity;
  /**
   * Holds Uri objects in mode 1 and String paths in mode 0. The two constructors differ only in
   * argument order.
   */
  public final ArrayList uris;

  /// 模式0：uris 是拷贝后的文件路径列表。
  public SharedFileTask(MainActivity activity, ArrayList paths) {
    this.mode = 0;
    this.activity = activity;
    this.uris = paths;
  }

  /// 模式1：uris 是 content uri 列表，拷贝到本地后再切回主线程派发事件。
  public SharedFileTask(ArrayList uris, MainActivity activity) {
    this.mode = 1;
    this.uris = uris;
    this.activity = activity;
  }

  @Override
  public void run() {
    switch (mode) {
      case 0: {
        ArrayList paths = this.uris;
        MessageChannel channel = activity.channel;
        // With no channel attached, the paths are dropped without notice.
        if (channel != null) {
          channel.invokeMethod("sharedFiles", paths, null);
        }
        return;
      }
      default: {
        ArrayList paths = new ArrayList();
        for (Object obj : uris) {
          Uri uri = (Uri) obj;
          String path;
          try {
            // Fallback name used when the provider gives no display name: wechat_ followed by the
            // current epoch milliseconds.
            String name = "wechat_" + System.currentTimeMillis();
            Cursor cursor = activity.getContentResolver().query(uri, new String[]{"_display_name"}, null, null, null);
            if (cursor != null) {
              try {
                if (cursor.moveToFirst()) {
                  String n = cursor.getString(0);
                  if (n != null) name = n;
                }
              } catch (Throwable t) {
                // closeFinally closes the cursor while keeping the original exception primary,
                // then the rethrow lands in the per-URI catch below.
                CloseableKt.closeFinally(cursor, t);
                throw t;
              }
              cursor.close();
            }
            File dir = new File(activity.getCacheDir(), "wechat_import");
            dir.mkdirs();
            // Reserved path characters become underscores, and a nanoTime prefix stops two files
            // with the same display name from overwriting each other, so "a/b.pdf" becomes
            // something like "123456789_a_b.pdf".
            String safeName = Pattern.compile("[\\\\/:*?\"<>|]").matcher(name).replaceAll("_");
            File outFile = new File(dir, System.nanoTime() + "_" + safeName);
            InputStream is = activity.getContentResolver().openInputStream(uri);
            // A provider that returns no stream yields no path, so that URI is skipped.
            if (is == null) {
              path = null;
            } else {
              try {
                FileOutputStream fos = new FileOutputStream(outFile);
                try {
                  ByteStreamsKt.copyTo(is, fos, 8192);
                } catch (Throwable t) {
                  CloseableKt.closeFinally(fos, t);
                  throw t;
                }
                fos.close();
              } catch (Throwable t) {
                CloseableKt.closeFinally(is, t);
                throw t;
              }
              is.close();
              path = outFile.getAbsolutePath();
            }
          } catch (Exception e) {
            Log.e("MainActivity", "copy shared file failed", e);
            path = null;
          }
          if (path != null) paths.add(path);
        }
        // Runs even when every copy failed, in which case the channel receives an empty list.
        activity.runOnUiThread(new SharedFileTask(activity, paths));
      }
    }
  }
}
