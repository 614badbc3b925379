/*
 * Exposes JavaScript-callable methods that check storage permissions and open PDF files in the
 * MuPDF DocumentActivity, downloading remote files first. Both methods act only on Android 6.0
 * (API 23) or later and send no reply on older versions. For a remote path,
 * jsmethod_viewpdfFile_sync opens a cached copy in the app's external downloads directory, or
 * starts DownloadUtil.download through downFileold. The download listener then marks completion in
 * shared preferences, opens the file and answers the caller held in uzModuleContext. Download
 * progress reaches the optional progress dialog through the pro field, and most replies are JSON
 * objects built with JSONobjectPut, several of them reusing the shared STATUS object.
 */
package com.example.pdfdemo;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.artifex.mupdf.viewer.DocumentActivity;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class PDFdemo extends UZModule {
    private ProgressDialog mDialog = null;
    /**
     * Progress dialog for the current download; the listener cancels it and sets it to null, which
     * also ends the polling thread.
     */
    private ProgressDialog mpdialog;
    public Boolean status;
    /**
     * Latest download percentage, written by onDownloading and read by the dialog's polling
     * thread.
     */
    public int pro;
    public PDFdemo(UZWebView webView) {
        super(webView);

    }

    /**
     * Maps a downloaded file's path to the string "true" once its download has completed.
     */
    public SharedPreferences share = context().getSharedPreferences("myShare", Context.MODE_MULTI_PROCESS);
    public static final String TAG = "PDFdemo";
    /**
     * Caller of the most recent download; a new download replaces it, so callbacks answer
     * whichever call started last.
     */
    private UZModuleContext uzModuleContext;
    public SharedPreferences shareNew = context().getSharedPreferences("mySharenew", Context.MODE_MULTI_PROCESS);



    /**
     * Only checks permissions and never asks for them; it reports success only when both read and
     * write storage are granted.
     */
    public void jsmethod_requestPermisssion(UZModuleContext moduleContext) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(context(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
            ) {
                JSONObject json = new JSONObject();
                JSONobjectPut("status", true, json);
                JSONobjectPut("msg", "权限已获取", json);
                moduleContext.success(json);
            } else {
                JSONObject json = new JSONObject();
                JSONobjectPut("status", false, json);
                JSONobjectPut("msg", "请检查存储权限", json);
                moduleContext.success(json);
            }
        }
    }
    /**
     * Shared across calls, so keys from an earlier reply persist; success paths remove "msg"
     * before replying.
     */
    JSONObject STATUS = new JSONObject();
    public void jsmethod_viewpdfFile_sync(final UZModuleContext moduleContext) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String path = moduleContext.makeRealPath(moduleContext.optString("path"));
            String fileName = moduleContext.optString("fileName");
            Boolean showLoading = moduleContext.optBoolean("showLoading");
            String diaLogStyle = moduleContext.optString("diaLogStyle");

            Boolean isRemote = path.contains("http");
            int Style = ProgressDialog.STYLE_HORIZONTAL;
            // Only "spinner" selects the spinner style; an empty string, "horizontal" or any other
            // value gives the horizontal bar.
            if(diaLogStyle .equals("")) {
                Style = ProgressDialog.STYLE_HORIZONTAL;
            } else {
                if (diaLogStyle.equals("horizontal")) {
                    Style = ProgressDialog.STYLE_HORIZONTAL;
                } else {
                    if (diaLogStyle.equals("spinner")) {
                        Style = ProgressDialog.STYLE_SPINNER;
                    } else {
                        Style = ProgressDialog.STYLE_HORIZONTAL;
                    }
                }
            }

            // Copied into an effectively final variable so the anonymous Runnable can read it.
            int finalStyle = Style;
            if (isRemote) {
                File downloadDir = context().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                // The file name comes from the caller, so it is joined to the downloads directory
                // and checked before use.
                File file = new File(downloadDir.getPath(), fileName);
                if (!isInsideDir(downloadDir, file)) {
                    JSONObject json = new JSONObject();
                    JSONobjectPut("status", false, json);
                    JSONobjectPut("msg", "文件名无效", json);
                    moduleContext.success(json);
                    return;
                }
                if (file.exists()) {
                    // A cached file without the completion mark is treated as a broken download
                    String temp = share.getString(file.getPath(),"");
                    // Only the exact value "true" counts; a missing key falls back to "" and the
                    // file is treated as broken.
                    if (temp.equals("true")) {
                        openDocumentActivity(file);
                        try {
                            STATUS.put("status", true);
                            STATUS.remove("msg");
                            moduleContext.success(STATUS);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        // Deleting the partial file makes the next call download it again instead
                        // of reaching this branch.
                        file.delete();
                        JSONObject json = new JSONObject();
                        JSONobjectPut("status", false, json);
                        JSONobjectPut("msg", "文件已损坏,请再次点击预览", json);
                        moduleContext.success(json);
                    }

                } else {
                    // Stored before the download starts so the listener callbacks can reply to
                    // this caller.
                    this.uzModuleContext = moduleContext;
                    downFileold(fileName, path);
                    if (showLoading) {
                        // Reset so the polling loop does not stop at once on a value left at 100
                        // by an earlier download.
                        pro = 0;
                        new Activity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mpdialog != null) {
                                    mpdialog = null;
                                }
                                mpdialog = new ProgressDialog(context());
                                mpdialog.setProgressStyle(finalStyle);
                                mpdialog.setTitle("提示");
                                mpdialog.setMessage("文件正在加载中...");
                                mpdialog.setMax(100);
                                mpdialog.setProgress(0);
                                mpdialog.setSecondaryProgress(0);
                                mpdialog.setIndeterminate(false);
                                mpdialog.setCancelable(true);
                                new Thread() {
                                    public void run() {
                                        try {
                                            // Copies the latest download progress into the dialog
                                            // every 10 ms until it reaches 100 or the dialog is closed.
                                            while (pro < 100 && mpdialog != null) {
                                                mpdialog.setProgress(pro);
                                                Thread.sleep(10);
                                            }
                                        } catch (Exception e) {
                                        }
                                    }
                                }.start();
                                mpdialog.show();
                            }
                        });
                    }

                }
            } else {
                if (ActivityCompat.checkSelfPermission(context(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                ) {
                    // For local files, fileName is resolved relative to the given path, and both
                    // storage permissions must be granted.
                    File file = new File(path, fileName);
                    openDocumentActivity(file);
                    JSONobjectPut("status", true, STATUS);
                    STATUS.remove("msg");
                    moduleContext.success(STATUS);
                } else {
                    JSONobjectPut("status", false, STATUS);
                    JSONobjectPut("msg", "请先获取访问文件权限", STATUS);
                    moduleContext.success(STATUS);
                }

            }
        }
    }
    /**
     * Saves into the same downloads directory that jsmethod_viewpdfFile_sync checks, so a finished
     * file is found and opened from cache next time.
     */
    public void downFileold(String fileName, String downloadUrl) {
        DownloadUtil.download(downloadUrl, context().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath(),
                fileName, new DownloadUtil.OnDownloadListener() {
                    @Override
                    public void onDownloadSuccess(File file) {
                        // Mark the file as completely downloaded
                        SharedPreferences.Editor editor = share.edit();
                        // Keyed by the full path, matching the lookup done before opening a cached
                        // file.
                        editor.putString(file.getPath(), "true");
                        editor.commit();
                        openDocumentActivity(file);
                        if (mpdialog != null) {
                            mpdialog.cancel();
                            mpdialog = null;
                        }
                        // Final reply for the download, sent through the caller saved in
                        // uzModuleContext.
                        JSONobjectPut("status", true, STATUS);
                        STATUS.remove("msg");
                        uzModuleContext.success(STATUS);
                    }

                    @Override
                    public void onDownloading(int progress) {
                        // Shared with the polling thread, which copies it into the dialog.
                        pro = progress;
                        JSONObject json = new JSONObject();
                        JSONobjectPut("msg", "文件加载中", json);
                        JSONobjectPut("progress", progress, json);
                        // Each progress step sends its own JSON object with a message and the
                        // percentage.
                        uzModuleContext.success(json, false);
                    }

                    @Override
                    public void onDownloadFailed(Exception e) {
                        if (mpdialog != null) {
                            mpdialog.cancel();
                            mpdialog = null;
                        }
                        try {
                            STATUS.put("status", false);
                            STATUS.remove("progress");
                            // The exception object itself is stored under "msg".
                            STATUS.put("msg", e);
                            uzModuleContext.success(STATUS);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                });
    }
    /**
     * Canonical paths resolve ".." and links; e.g. with dir "/x/Download" and name "../a.pdf" the
     * file resolves to "/x/a.pdf", which fails the prefix test. The appended separator keeps
     * "/x/Download2/a.pdf" from matching "/x/Download", and an empty name resolves to the
     * directory itself, which also fails. An IOException counts as outside.
     */
    private boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Sends a file URI with ACTION_VIEW to DocumentActivity, which reads the document from the
     * intent data.
     */
    public void openDocumentActivity(File file) {
        Uri uri = Uri.fromFile(file);
        Intent intent = new Intent(context(), DocumentActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Catches JSONException from put and only prints it, then returns the same object so calls can
     * be chained.
     */
    public <T> JSONObject JSONobjectPut(String key, T value, JSONObject json) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
