/*
 * Exercises the photo-picking path on "uch/photo_picker" and the app's own
 * OrderedPhotoPickerActivity screen against a fake MediaStore. Media stands in for the images
 * provider: rows live in an in-memory SQLite table and each photo's bytes are registered with the
 * shadow resolver, so a uri can exist without a readable stream. The channel test starts a pick,
 * takes the launched system-picker intent, feeds back a result and checks the reply and the copies
 * left in the cache directory. The screen test clicks the grid, checks the pick order and badges,
 * and reads the finished screen's result with ActivityResultParser.
 */
package com.v20262972.uch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import g.ActivityResultParser;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import results.PendingResult;

@RunWith(RobolectricTestRunner.class)
public class PhotoPickerTest {
    /** The device's MediaStore images: rows in SQLite; a photo's bytes are registered with the resolver. */
    public static final class Media extends ContentProvider {
        /**
         * One in-memory database per provider instance, made in onCreate.
         */
        SQLiteDatabase db;

        @Override public boolean onCreate() {
            // A null path makes an in-memory database.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, date_added INTEGER, mime_type TEXT)");
            return true;
        }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Projection, selection and sort order pass straight to SQLite, so a date_added
            // ordering from the caller takes effect.
            return db.query("images", projection, selection, args, null, null, order);
        }
        @Override public String getType(Uri uri) {
            // The row id is the uri's last segment; an unknown id gives a null type.
            try (Cursor c = db.rawQuery("SELECT mime_type FROM images WHERE _id = ?", new String[]{uri.getLastPathSegment()})) {
                return c.moveToFirst() ? c.getString(0) : null;
            }
        }
        @Override public Uri insert(Uri uri, ContentValues values) {
            // The new row id is appended to the uri; the first insert gets id 1.
            return ContentUris.withAppendedId(uri, db.insert("images", null, values));
        }
        /**
         * Deleting and updating change nothing and report zero rows.
         */
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void registerMediaStore() {
        // Registered under the MediaStore authority so resolver calls on MediaStore uris reach
        // Media.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
    }

    /** A photo added at the given time; with bytes == null it has no stream. */
    private static Uri photo(long dateAdded, String mimeType, byte[] bytes) {
        ContentValues values = new ContentValues();
        values.put("date_added", dateAdded);
        values.put("mime_type", mimeType);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // The supplier gives a fresh stream on every open, so repeated reads see all the bytes.
        if (bytes != null) shadowOf(resolver).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(bytes));
        return uri;
    }

    private static Intent picked(Uri... uris) {
        // Picked uris go in the ClipData in the given order, with the first also set as the
        // intent's data.
        ClipData clip = ClipData.newRawUri(null, uris[0]);
        for (int i = 1; i < uris.length; i++) clip.addItem(new ClipData.Item(uris[i]));
        Intent data = new Intent().setData(uris[0]);
        data.setClipData(clip);
        return data;
    }

    private static List<String> selectedCopies(File dir) {
        List<String> names = new ArrayList<>();
        // Only copies the picker flow makes carry this prefix; other cache files are ignored.
        for (String name : dir.list()) if (name.startsWith("paper-selected-")) names.add(name);
        return names;
    }

    /** pickImages on the photo picker channel; returns the reply and the intent it launched. */
    private static PendingResult pick(MainActivity main, int limit, int expectedMax, ShadowActivity.IntentForResult[] launched) {
        // Not Dart.call: the reply only comes after the picker returns a result.
        PendingResult result = main.messenger.call("uch/photo_picker", "pickImages", Map.of("limit", limit));
        // peek leaves the launch in place; get then consumes it.
        Dart.waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        launched[0] = shadowOf(main).getNextStartedActivityForResult();
        // The limit is passed on as the picker's maximum: across these tests 1 becomes 2, 5 stays
        // 5 and 500 becomes 100.
        assertEquals(48192, launched[0].requestCode);
        assertEquals(MediaStore.ACTION_PICK_IMAGES, launched[0].intent.getAction());
        assertEquals(expectedMax, launched[0].intent.getIntExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, 0));
        // The call stays open while the picker is showing.
        assertFalse(result.answered);
        return result;
    }

    @Test
    public void pickImagesCopiesTheSystemPickersResultInPickOrder() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.IntentForResult[] launched = new ShadowActivity.IntentForResult[1];
        byte[] first = {1, 2, 3}, second = {4, 5};
        // date_added runs png, jpeg, gone; gone has no stream.
        Uri png = photo(1, "image/png", second), jpeg = photo(2, "image/jpeg", first), gone = photo(3, "image/jpeg", null);

        // Cancelled: an empty list; a second call while the picker is open is refused.
        PendingResult cancelled = pick(main, 1, 2, launched);
        // Answered at once with PICKER_BUSY because the first pick is still open.
        PendingResult busy = Dart.call(main, "uch/photo_picker", "pickImages", Map.of("limit", 3));
        assertEquals("PICKER_BUSY", busy.errorCode);
        // Cancelling answers the open call with an empty list.
        shadowOf(main).receiveResult(launched[0].intent, Activity.RESULT_CANCELED, null);
        assertEquals(List.of(), cancelled.value);

        // A photo without a stream: an error, no copies left, and the picker is free again.
        PendingResult failed = pick(main, 5, 5, launched);
        // jpeg copies, then gone fails; the call answers PICKER_COPY and the jpeg's copy is
        // removed.
        shadowOf(main).receiveResult(launched[0].intent, Activity.RESULT_OK, picked(jpeg, gone));
        Dart.waitFor(() -> failed.answered);
        assertEquals("PICKER_COPY", failed.errorCode);
        assertEquals(List.of(), selectedCopies(main.getCacheDir()));

        PendingResult done = pick(main, 500, 100, launched);
        // Picked in the order jpeg then png, the reverse of date order.
        shadowOf(main).receiveResult(launched[0].intent, Activity.RESULT_OK, picked(jpeg, png));
        Dart.waitFor(() -> done.answered);
        List<?> paths = (List<?>) done.value;
        assertEquals(2, paths.size());
        File a = new File((String) paths.get(0)), b = new File((String) paths.get(1));
        assertEquals(main.getCacheDir(), a.getParentFile());
        // Copies sit in the cache directory, with the extension taken from the photo's mime type:
        // .jpg for image/jpeg, .png for image/png.
        assertTrue(a.getName(), a.getName().startsWith("paper-selected-") && a.getName().endsWith(".jpg"));
        assertTrue(b.getName(), b.getName().endsWith(".png"));
        assertArrayEquals(first, Files.readAllBytes(a.toPath()));
        assertArrayEquals(second, Files.readAllBytes(b.toPath()));
    }

    @Test
    public void pickerScreenOrdersPicksUpToTheLimitAndReturnsThem() throws Exception {
        // Inserted out of date order so the screen's sort can be seen.
        Uri oldest = photo(100, "image/jpeg", null), newest = photo(300, "image/jpeg", null), middle = photo(200, "image/png", null);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), OrderedPhotoPickerActivity.class).putExtra("limit", 2);
        OrderedPhotoPickerActivity screen = Robolectric.buildActivity(OrderedPhotoPickerActivity.class, start).setup().get();
        // The screen loads its items in the background.
        Dart.waitFor(() -> screen.items.size() == 3);
        assertEquals(List.of(newest, middle, oldest), screen.items);

        // The layout is the content view's only child: the grid first, the done button second.
        ViewGroup root = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        GridView grid = (GridView) root.getChildAt(0);
        // Positions index items as newest 0, middle 1, oldest 2.
        for (int position : new int[]{2, 1, 0, 2, 0}) grid.performItemClick(null, position, position);
        // oldest and middle picked, newest refused at the limit, oldest dropped, newest picked.
        assertEquals(List.of(middle, newest), screen.selectedUris);
        String[] badges = new String[3];
        for (int i = 0; i < 3; i++) {
            // Child 1 of each cell is the badge holding its pick number.
            badges[i] = ((TextView) ((ViewGroup) grid.getAdapter().getView(i, null, grid)).getChildAt(1)).getText().toString();
        }
        // newest was picked second, middle first, oldest not at all.
        assertArrayEquals(new String[]{"2", "1", ""}, badges);

        // The done button finishes with RESULT_OK and the picks in pick order.
        root.getChildAt(1).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(List.of(middle, newest), ActivityResultParser.parse(shadowOf(screen).getResultIntent(), Activity.RESULT_OK));

        OrderedPhotoPickerActivity back = Robolectric.buildActivity(OrderedPhotoPickerActivity.class, start).setup().get();
        // Back finishes with RESULT_CANCELED.
        back.onBackPressed();
        assertTrue(back.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
    }
}
