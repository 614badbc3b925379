/*
 * Launches MainActivity under Robolectric and checks what it does at start and what each of its
 * platform channels answers. Channel calls go through the activity's Messenger via Dart.call,
 * which runs the main looper until the reply is in; shared files are seen as messages the activity
 * sends on "uch/share". Launch-time behaviour depends on state set before the activity is built,
 * such as the privacy flag in shared preferences or the intent it is started with. The push
 * service is exercised directly, by its callbacks and the log lines they write.
 */
package com.v20262972.uch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.MediaStore;

import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import messaging.Messenger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowLog;
import results.PendingResult;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Preferences, the content resolver and the package manager are all set up through this
     * application context.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private MainActivity launch() {
        // setup drives the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void launchInitialisesTheSdksOnlyOnceThePrivacyPolicyIsAgreed() {
        // Cleared first so the checks depend only on these two launches.
        PushManager.getInstance().context = null;
        launch();
        // Without the privacy flag, launch leaves the push SDK uninitialised.
        assertNull(PushManager.getInstance().context);

        // commit writes synchronously, so the next launch already sees the flag; the "flutter."
        // key prefix matches the preferences file the Dart side shares.
        context.getSharedPreferences("FlutterSharedPreferences", 0).edit().putBoolean("flutter.pref_privacy_agreed", true).commit();
        launch();
        assertNotNull(PushManager.getInstance().context);
    }

    @Test
    public void sharedFilesAreCopiedAndSentToDartAtLaunchAndLater() throws Exception {
        ContentResolver resolver = context.getContentResolver();
        // named has both a display-name row and a stream, plain has only a stream, and unreadable
        // has neither.
        Uri named = Uri.parse("content://share/named");
        Uri plain = Uri.parse("content://share/plain");
        Uri unreadable = Uri.parse("content://share/unreadable");
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(List.of("_display_name"));
        // The copy's name is expected to end in "_a_b_c.pdf", so both the slash and the colon
        // become underscores and something is put before the name.
        cursor.setResults(new Object[][]{{"a/b:c.pdf"}});
        shadowOf(resolver).setCursor(named, cursor);
        shadowOf(resolver).registerInputStream(named, new ByteArrayInputStream("first".getBytes()));
        shadowOf(resolver).registerInputStream(plain, new ByteArrayInputStream("second".getBytes()));

        Intent send = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, named);
        // The share intent is handed over at launch; the copy runs in the background, so the test
        // waits for the message.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, send).setup();
        Messenger messenger = controller.get().messenger;
        Dart.waitFor(() -> messenger.sentOn("uch/share").size() == 1);
        List<?> paths = (List<?>) messenger.sentOn("uch/share").get(0).arguments;
        File first = new File((String) paths.get(0));
        // Copies land in cacheDir/wechat_import.
        assertEquals(new File(context.getCacheDir(), "wechat_import"), first.getParentFile());
        assertTrue(first.getName().endsWith("_a_b_c.pdf"));
        assertEquals("first", Files.readString(first.toPath()));

        ArrayList<Uri> uris = new ArrayList<>(List.of(unreadable, plain));
        // newIntent delivers a later share to the running activity; the unreadable uri is dropped
        // and only the readable one is sent.
        controller.newIntent(new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris));
        Dart.waitFor(() -> messenger.sentOn("uch/share").size() == 2);
        Messenger.Call call = messenger.sentOn("uch/share").get(1);
        assertEquals("sharedFiles", call.method);
        paths = (List<?>) call.arguments;
        assertEquals(1, paths.size());
        assertEquals("second", Files.readString(new File((String) paths.get(0)).toPath()));
    }

    @Test
    public void openWeChatStartsItWhenInstalled() {
        MainActivity activity = launch();
        // Answers false while no matching launcher activity is installed.
        assertEquals(Boolean.FALSE, Dart.call(activity, "uch/wechat", "openWeChat", null).value);

        ComponentName weChat = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        // Registering the activity with a MAIN/LAUNCHER filter lets the package's launch intent
        // resolve.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(weChat);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(weChat, launcher);
        assertEquals(Boolean.TRUE, Dart.call(activity, "uch/wechat", "openWeChat", null).value);
        // The started activity is the one registered above.
        assertEquals(weChat, shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void initSdksInitialisesThePushSdk() {
        PushManager.getInstance().context = null;
        // initSdks answers success with a null value and initialises the SDK regardless of the
        // privacy flag.
        PendingResult result = Dart.call(launch(), "uch/sdk", "initSdks", null);
        assertTrue(result.answered && result.errorCode == null && result.value == null);
        assertNotNull(PushManager.getInstance().context);
    }

    @Test
    public void publishToDownloadsCopiesIntoMediaStore() throws Exception {
        MainActivity activity = launch();
        File source = new File(context.getCacheDir(), "report.pdf");
        Files.write(source.toPath(), new byte[]{1, 2, 3});
        // The shadow resolver gives the first insert id 1; the registered stream captures what the
        // call writes there.
        Uri expected = ContentUris.withAppendedId(MediaStore.Downloads.EXTERNAL_CONTENT_URI, 1);
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        shadowOf(context.getContentResolver()).registerOutputStream(expected, written);

        PendingResult result = Dart.call(activity, "uch/downloads", "publishToDownloads",
                Map.of("srcPath", source.getPath(), "displayName", "report.pdf", "mimeType", "application/pdf"));
        assertEquals(expected.toString(), result.value);
        assertArrayEquals(new byte[]{1, 2, 3}, written.toByteArray());
        // The insert's ContentValues carry this relative_path, placing the copy in a subfolder of
        // Download.
        assertEquals("Download/工控技术平台", shadowOf(context.getContentResolver()).getInsertStatements().get(0)
                .getContentValues().getAsString("relative_path"));

        // A missing displayName is an argument error; a missing source file is FAIL with the path
        // in the message.
        assertEquals("ARG", Dart.call(activity, "uch/downloads", "publishToDownloads", Map.of("srcPath", source.getPath())).errorCode);
        result = Dart.call(activity, "uch/downloads", "publishToDownloads", Map.of("srcPath", "/nowhere.pdf", "displayName", "x.pdf"));
        assertEquals("FAIL", result.errorCode);
        assertEquals("源文件不存在: /nowhere.pdf", result.errorMessage);
    }

    @Test
    public void aMethodAChannelDoesNotServeIsNotImplemented() {
        MainActivity activity = launch();
        // Every registered channel answers notImplemented for a method it does not know.
        for (String channel : activity.messenger.handlers.keySet()) {
            assertTrue(channel, Dart.call(activity, channel, "unknown", null).notImplemented);
        }
        assertEquals(7, activity.messenger.handlers.size());
    }

    @Test
    public void pushCallbacksLogWhatTheyAreGiven() {
        // The service is created directly; its callbacks are called as the push SDK would call
        // them.
        GtIntentService service = Robolectric.buildService(GtIntentService.class).create().get();
        service.onReceiveMessageData(context, new GTTransmitMessage("t1", "m1", "你好".getBytes(StandardCharsets.UTF_8)));
        // A null message logs null ids and an empty payload.
        service.onReceiveMessageData(context, null);
        service.onReceiveCommandResult(context, new GTCmdMessage(10001));
        service.onNotificationMessageClicked(context, null);
        List<String> logged = new ArrayList<>();
        // Every callback logs under the "GtIntentService" tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GtIntentService")) logged.add(item.msg);
        assertEquals(List.of("onReceiveMessageData: taskId=t1 msgId=m1 payload=你好",
                "onReceiveMessageData: taskId=null msgId=null payload=",
                "onReceiveCommandResult: action=10001",
                "onNotificationMessageClicked: title=null content=null"), logged);
    }
}
