/*
 * Shows the device's images in a three-column grid and keeps the user's taps in order, capped at
 * limit. The MediaStore query runs on a background thread and fills items on the UI thread. Each
 * toggle redraws the grid and the confirm label, and confirm returns the uris in tap order. The
 * executor is shut down when the screen is destroyed.
 */
package com.v20262972.uch;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import app.bridge.PhotoGridAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 按点选顺序选图的相册页：三列网格展示设备图片（最新在前），角标显示选择顺序，最多选 limit 张；
 * 点「完成」按选择顺序返回所选 Uri（data 为第一张，ClipData 为全部），返回键取消。
 */
public final class OrderedPhotoPickerActivity extends Activity {
    /**
     * The grid's rows in query order; appended once, on the UI thread.
     */
    public final List<Uri> items = new ArrayList<>();
    /**
     * Uris in tap order; an index here plus one is the order number for that image.
     */
    public final List<Uri> selectedUris = new ArrayList<>();
    public final ExecutorService executor = Executors.newFixedThreadPool(3);
    public final int accentColor = Color.rgb(37, 99, 235);
    private PhotoGridAdapter adapter;
    private Button confirm;
    private int limit;

    /**
     * Rounds to the nearest pixel; at density 2.75, 3dp is 8.25 and becomes 8 px.
     */
    public final int dpToPx(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // With no "limit" extra, up to 100 images can be picked.
        limit = getIntent().getIntExtra("limit", 100);
        adapter = new PhotoGridAdapter(this);
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        // Two 3dp gaps: PhotoGridAdapter sizes each cell as (width - 6dp) / 3.
        grid.setHorizontalSpacing(dpToPx(3));
        grid.setVerticalSpacing(dpToPx(3));
        grid.setAdapter(adapter);
        // The grid position indexes items directly, so items and the adapter must stay in step.
        grid.setOnItemClickListener((parent, view, position, id) -> toggle(items.get(position)));
        confirm = new Button(this);
        confirm.setOnClickListener(view -> confirm());
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // Height 0 with weight 1 lets the grid take all the space the button leaves.
        root.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        root.addView(confirm, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        // Sets the label to 0/limit before any image loads.
        updateConfirm();
        // The MediaStore query runs off the UI thread; the grid fills in when it is done.
        executor.execute(() -> {
            List<Uri> found = queryImages();
            runOnUiThread(() -> {
                items.addAll(found);
                adapter.notifyDataSetChanged();
            });
        });
    }

    /**
     * 设备上的图片，按加入时间从新到旧。
     */
    private List<Uri> queryImages() {
        List<Uri> found = new ArrayList<>();
        Uri collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Images.Media._ID};
        // _ID breaks ties between images added in the same second, so the order is stable.
        try (Cursor cursor = getContentResolver().query(collection, projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC, " + MediaStore.Images.Media._ID + " DESC")) {
            // A null cursor leaves the list empty.
            while (cursor != null && cursor.moveToNext()) {
                found.add(ContentUris.withAppendedId(collection, cursor.getLong(0)));
            }
        } catch (SecurityException e) {
            // Without the storage permission the grid stays empty.
            Log.w("OrderedPhotoPicker", "no access to images", e);
        }
        return found;
    }

    /**
     * 点选或取消一张图片；已选满 limit 张时再点未选的图片不起作用。
     */
    private void toggle(Uri uri) {
        // remove is true when the uri was already picked; later picks then move up one, so A, B, C
        // with B undone numbers A 1 and C 2.
        if (!selectedUris.remove(uri)) {
            if (selectedUris.size() >= limit) {
                return;
            }
            selectedUris.add(uri);
        }
        adapter.notifyDataSetChanged();
        updateConfirm();
    }

    private void updateConfirm() {
        confirm.setText("完成（" + selectedUris.size() + "/" + limit + "）");
    }

    /**
     * 以 RESULT_OK 按选择顺序返回所选 Uri。
     */
    private void confirm() {
        Intent data = new Intent();
        // With nothing picked, the result is still RESULT_OK but carries neither data nor
        // ClipData.
        if (!selectedUris.isEmpty()) {
            data.setData(selectedUris.get(0));
            ClipData clip = ClipData.newRawUri(null, selectedUris.get(0));
            for (int i = 1; i < selectedUris.size(); i++) {
                clip.addItem(new ClipData.Item(selectedUris.get(i)));
            }
            data.setClipData(clip);
            // Lets the receiving activity read the content uris it is handed.
            data.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Queued thumbnail loads are dropped with the screen.
        executor.shutdownNow();
        super.onDestroy();
    }
}
