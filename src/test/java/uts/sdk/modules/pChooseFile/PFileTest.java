/*
 * Tests the Kotlin file picker as the uni-app host calls it: the host activity and app context are
 * set on UTSAndroid, and picker results are fed back through its deliverActivityResult. A content
 * provider on authority docs supplies names and types, and the shadow resolver supplies stream
 * contents for report and broken. The picker test checks the started intent and request code, then
 * what each result gives the callback and what stays in the external cache folder. fileNames
 * checks how copy names get their extension and the empty name of a nameless document.
 */
package uts.sdk.modules.pChooseFile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import io.dcloud.uts.UTSAndroid;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import kotlin.Unit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** PFileByJs called as the uni-app runtime calls it, with UTSAndroid set up as that host does. */
@RunWith(RobolectricTestRunner.class)
public class PFileTest {
    /**
     * Contents of the report document, compared against the copy byte for byte.
     */
    private static final byte[] BYTES = "%PDF-1.4 picked".getBytes();
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A document provider: "report" has a name and a type (its bytes are BYTES); "broken" has a type and fails while
     * it is read; "nameless" has neither name nor type.
     */
    public static class Docs extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * One display-name column; only /report gets a row, so every other document has no name.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.MediaColumns.DISPLAY_NAME});
            if (uri.getPath().equals("/report")) cursor.addRow(new Object[] {"q1.report.pdf"});
            return cursor;
        }
        /**
         * Only /nameless lacks a type, so broken still has both a type and a readable start.
         */
        @Override public String getType(Uri uri) { return uri.getPath().equals("/nameless") ? null : "application/pdf"; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(Docs.class, "docs");
        shadowOf(app.getContentResolver()).registerInputStream(Uri.parse("content://docs/report"), new ByteArrayInputStream(BYTES));
        shadowOf(app.getContentResolver()).registerInputStream(Uri.parse("content://docs/broken"), new InputStream() {
            // Returns five 'x' bytes, then throws, so a copy fails after it has begun writing.
            private int left = 5;

            @Override
            public int read() throws IOException {
                // Post-decrement: reads see left at 5 down to 1 and return 'x'; the sixth sees 0
                // and throws.
                if (left-- <= 0) throw new IOException("read failed");
                return 'x';
            }
        });
    }

    @Test
    public void chooseFile_opensThePickerAndAnswersTheCopyPath() throws Exception {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        UTSAndroid.INSTANCE.setAppContext(app);
        UTSAndroid.INSTANCE.setUniActivity(page);
        // The intent the picker is expected to start; filterEquals below compares action, type and
        // categories, not extras.
        Intent getContent = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE);
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "com.android.documentsui";
        picker.activityInfo.name = "Picker";
        // Gives the intent a resolving picker activity, so starting it resolves to a real
        // component.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(getContent, picker);

        List<Object> answers = new ArrayList<>();
        // Records each answer in arrival order.
        MyCallBackJSONObject callback = new MyCallBackJSONObject(res -> { answers.add(res); return Unit.INSTANCE; });
        PFileByJs.Companion.chooseFileByJs(callback);
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(12000, started.requestCode);
        assertTrue(getContent.filterEquals(started.intent));

        // Lower bound for the timestamp the copy's name must carry.
        long before = System.currentTimeMillis();
        // The answer is read right after this call, so the callback must run before
        // deliverActivityResult returns.
        UTSAndroid.INSTANCE.deliverActivityResult(12000, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://docs/report")));
        String path = (String) answers.get(0);
        File copy = new File(path);
        assertEquals(app.getExternalCacheDir(), copy.getParentFile());
        // The copy is named temp_ plus milliseconds, with the document's .pdf extension.
        assertTrue(path, copy.getName().matches("temp_\\d+\\.pdf"));
        // Removing every non-digit from "temp_<ms>.pdf" leaves just the milliseconds.
        long ms = Long.parseLong(copy.getName().replaceAll("\\D", ""));
        assertTrue(ms >= before && ms <= System.currentTimeMillis());
        assertArrayEquals(BYTES, Files.readAllBytes(copy.toPath()));

        // A result under request code 7 must be ignored: no answer and no file follow.
        UTSAndroid.INSTANCE.deliverActivityResult(7, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://docs/report")));
        // Opened again: only this call's callback answers, and a copy that fails partway leaves no file.
        PFileByJs.Companion.chooseFileByJs(callback);
        // The failing read must answer the failure string and leave no partial copy behind.
        UTSAndroid.INSTANCE.deliverActivityResult(12000, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://docs/broken")));
        // Without a name or type the pick also fails.
        UTSAndroid.INSTANCE.deliverActivityResult(12000, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://docs/nameless")));
        assertEquals(List.of(path, "失败", "失败"), answers);
        // Only the first copy remains in the cache folder.
        assertArrayEquals(new String[] {copy.getName()}, app.getExternalCacheDir().list());
    }

    @Test
    public void fileNames() {
        // The extension comes from the name's last dot even when the type says png.
        assertTrue(PFileByJs.Companion.generateUniqueFileNameByJs("a.b.jpg", "image/png").matches("temp_\\d+\\.jpg"));
        // With no dot in the name, the extension comes from the type.
        assertTrue(PFileByJs.Companion.generateUniqueFileNameByJs("photo", "image/png").matches("temp_\\d+\\.png"));
        // With neither a dot nor a type, the name has no extension.
        assertTrue(PFileByJs.Companion.generateUniqueFileNameByJs("readme", "").matches("temp_\\d+"));
        // A document the provider gives no row for yields an empty name.
        assertEquals("", PFileByJs.Companion.getFileNameFromUriByJs(app, Uri.parse("content://docs/nameless")));
    }
}
