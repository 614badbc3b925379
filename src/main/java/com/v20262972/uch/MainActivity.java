/*
 * Hosts the app screen and connects it to native handlers. onCreate makes the system bar colors
 * transparent, passes any SEND or SEND_MULTIPLE intent to a background SharedFileTask (onNewIntent
 * does the same for later intents), and runs SdkInitializer only when the stored privacy flag is
 * true. configureFlutterEngine registers named channels, each served by a NativeCallHandler built
 * from its array index. It also keeps a download channel and a share channel in fields.
 * onActivityResult completes the lazily built ResultHandler's pending result for one request code.
 * saveToDownloads copies a file into a Downloads subfolder, through MediaStore on API 29+ and by a
 * direct file copy below that.
 */
package com.v20262972.uch;

import app.task.DispatchTask;

import app.bridge.DownloadManager;
import app.bridge.NativeCallHandler;
import app.bridge.ResultHandler;
import app.bridge.SharedFileTask;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;

import d5.BaseActivity;

import g.ActivityResultParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;
import kotlin.io.FilesKt;

import messaging.MessageChannel;
import messaging.Messenger;

import results.PendingResult;

import v6.SdkInitializer;

/**
 * 主界面：接收分享进来的文件、分发选择结果，并在同意隐私协议后初始化原生 SDK。
 */
public final class MainActivity extends BaseActivity {
    /**
     * Created on first getValue, so every caller shares one ResultHandler and its pendingResult.
     */
    public final Lazy<ResultHandler> resultDispatcher = LazyKt.lazy(() -> new ResultHandler(this));
    /**
     * Null until configureFlutterEngine runs.
     */
    public DownloadManager progressivePdf;
    /**
     * Holds the uch/share channel after configureFlutterEngine and is null before it.
     */
    public MessageChannel channel;
    /**
     * volatile, so a write on one thread is seen by reads on other threads.
     */
    public static volatile boolean initialized;

    /**
     * 把源文件复制到公共下载目录下的子目录，返回新文件的 Uri 字符串或绝对路径。
     */
    public final String saveToDownloads(String sourcePath, String displayName, String mimeType) {
        try {
            File source = new File(sourcePath);
            // A missing source skips both branches and ends at the IllegalStateException that
            // names the path.
            if (source.exists()) {
                // On API 29+ the file is written through MediaStore and the return value is a
                // content Uri string. Older versions return an absolute file path.
                if (Build.VERSION.SDK_INT >= 29) {
                    ContentResolver contentResolver = getApplicationContext().getContentResolver();
                    Uri collection = MediaStore.Downloads.EXTERNAL_CONTENT_URI;
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("_display_name", displayName);
                    contentValues.put("mime_type", mimeType);
                    contentValues.put("relative_path", Environment.DIRECTORY_DOWNLOADS + "/工控技术平台");
                    // With is_pending set to 1, other apps cannot see the entry until the copy
                    // ends and the flag is set to 0 below.
                    contentValues.put("is_pending", 1);
                    Uri insert = contentResolver.insert(collection, contentValues);
                    if (insert != null) {
                        OutputStream openOutputStream = contentResolver.openOutputStream(insert);
                        try {
                            if (openOutputStream != null) {
                                FileInputStream inputStream = new FileInputStream(source);
                                try {
                                    // Copies in 8192-byte chunks. On failure the input is closed
                                    // with the error attached, and the outer catch then closes the
                                    // output and deletes the entry.
                                    ByteStreamsKt.copyTo(inputStream, openOutputStream, 8192);
                                } catch (Throwable t) {
                                    CloseableKt.closeFinally(inputStream, t);
                                    throw t;
                                }
                                CloseableKt.closeFinally(inputStream, null);
                            } else {
                                throw new IllegalStateException("无法打开 MediaStore OutputStream");
                            }
                        } catch (Throwable t) {
                            CloseableKt.closeFinally(openOutputStream, t);
                            // A failed copy leaves no pending entry behind.
                            contentResolver.delete(insert, null, null);
                            throw t;
                        }
                        CloseableKt.closeFinally(openOutputStream, null);
                        // Clearing the values first means the update changes only is_pending and
                        // leaves the name, type and path as inserted.
                        contentValues.clear();
                        contentValues.put("is_pending", 0);
                        contentResolver.update(insert, contentValues, null, null);
                        return insert.toString();
                    }
                    throw new IllegalStateException("MediaStore insert 返回 null");
                }
                // If the folder cannot be created, the copy that follows fails and its exception
                // goes to the caller.
                File publicDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "工控技术平台");
                if (!publicDirectory.exists()) {
                    publicDirectory.mkdirs();
                }
                File file = new File(publicDirectory, displayName);
                // overwrite is false, so an existing file with the same display name makes copyTo
                // throw FileAlreadyExistsException.
                FilesKt.copyTo(source, file, false, 8192);
                try {
                    // An exception from the scan request is swallowed, and the copied file's path
                    // is returned either way.
                    MediaScannerConnection.scanFile(getApplicationContext(), new String[]{file.getAbsolutePath()}, new String[]{mimeType}, null);
                    return file.getAbsolutePath();
                } catch (Exception e) {
                    return file.getAbsolutePath();
                }
            }
            throw new IllegalStateException("源文件不存在: " + sourcePath);
        } catch (Throwable t) {
            // I/O 异常不声明 throws，原样抛出
            throw sneakyThrow(t);
        }
    }

    /**
     * 处理 SEND / SEND_MULTIPLE 分享进来的文件。
     */
    public final void handleShareIntent(Intent intent) {
        // A null intent or any other action is ignored.
        if (intent != null && ("android.intent.action.SEND".equals(intent.getAction()) || "android.intent.action.SEND_MULTIPLE".equals(intent.getAction()))) {
            ArrayList<Uri> uris;
            if ("android.intent.action.SEND_MULTIPLE".equals(intent.getAction())) {
                // A missing list extra becomes an empty list, so no task starts.
                uris = intent.getParcelableArrayListExtra("android.intent.extra.STREAM");
                if (uris == null) {
                    uris = new ArrayList<>();
                }
            } else {
                Uri stream = (Uri) intent.getParcelableExtra("android.intent.extra.STREAM");
                if (stream == null) {
                    uris = new ArrayList<>();
                } else {
                    // A single SEND Uri is wrapped in a one-element list, so both actions feed the
                    // same SharedFileTask path.
                    uris = new ArrayList<>(Arrays.asList(new Uri[]{stream}));
                }
            }
            // Only a non-empty list starts a thread, which keeps SharedFileTask's work off the
            // calling thread.
            if (!uris.isEmpty()) {
                new Thread(new SharedFileTask(uris, this)).start();
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // getValue creates the handler on first use, even when the request code is later passed to
        // the superclass.
        ResultHandler handler = this.resultDispatcher.getValue();
        // Only request code 48192 is consumed here; all other codes go to the superclass.
        if (requestCode == 48192) {
            PendingResult pendingResult = handler.pendingResult;
            // With no pending result, nothing is waiting, so the result is dropped and the
            // superclass is not called.
            if (pendingResult == null) {
                return;
            }
            List uris = ActivityResultParser.parse(intent, resultCode);
            if (uris.isEmpty()) {
                // The pending result is cleared before it completes, so a later result with this
                // code finds none and returns early.
                handler.pendingResult = null;
                pendingResult.success(CollectionsKt.emptyList());
                return;
            }
            // On this path the method does not clear pendingResult; it passes it to DispatchTask
            // together with the handler and list.
            DispatchTask task = new DispatchTask(uris, handler, pendingResult, 8);
            new Thread(task).start();
            return;
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * 注册各原生通道：第 i 个通道由 kind 为 i 的 NativeCallHandler 处理；PDF 下载事件走同一通道发回。
     */
    @Override
    public final void configureFlutterEngine(Messenger messenger) {
        super.configureFlutterEngine(messenger);
        // A handler's kind is its array index: uch/sdk gets kind 4 and uch/progressive_pdf gets
        // kind 6. Inserting a name shifts the kind of every later entry.
        String[] names = {"uch/jpeg_optimizer", "uch/photo_picker", "uch/paper_scanner", "uch/wechat", "uch/sdk", "uch/downloads", "uch/progressive_pdf"};
        for (int kind = 0; kind < names.length; kind++) {
            new MessageChannel(messenger, names[kind]).setMethodCallHandler(new NativeCallHandler(this, kind));
        }
        // The loop above already attached the incoming handler (kind 6) to this name; this second
        // channel object is only wrapped by DownloadManager.
        progressivePdf = new DownloadManager(new MessageChannel(messenger, "uch/progressive_pdf"));
        channel = new MessageChannel(messenger, "uch/share");
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Window window = getWindow();
        // API 35+ and API 30–34 each get their own K.SystemBars call; older versions set
        // decor-view flags directly.
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= 35) {
            K.SystemBars.setupApi35(window);
        } else if (sdkInt >= 30) {
            K.SystemBars.setupApi30(window);
        } else {
            View decorView = window.getDecorView();
            // These flags let content lay out under the status and navigation bars while keeping
            // insets stable.
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        // Color 0 is fully transparent, so content drawn under the bars shows through.
        getWindow().setStatusBarColor(0);
        getWindow().setNavigationBarColor(0);
        handleShareIntent(getIntent());
        SharedPreferences prefs = getSharedPreferences("FlutterSharedPreferences", MODE_PRIVATE);
        // The flag defaults to false when the key is absent, so a fresh install skips SDK
        // initialization. The "flutter." prefix follows the shared_preferences plugin's key
        // naming.
        boolean privacyAgreed = prefs.getBoolean("flutter.pref_privacy_agreed", false);
        if (privacyAgreed) {
            SdkInitializer.initialize(getApplicationContext());
        } else {
            Log.d("MainActivity", "privacy not agreed yet, skipping native SDK init");
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent replaces the stored intent, so later getIntent calls return this share and not
        // the launch intent.
        setIntent(intent);
        handleShareIntent(intent);
    }

    /**
     * The cast to T is erased and unchecked, so the original Throwable, checked or not, is thrown
     * unchanged. The RuntimeException return type lets callers write "throw sneakyThrow(t)" to end
     * a code path.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
