package com.v20262972.uch;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.File;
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

/**
 * Starts the app: MainActivity launched under Robolectric, with a short run that plays the Dart side
 * (and the APICloud and uni-app hosts) and prints what comes back. Not part of the test run; see README.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    private final Context context = RuntimeEnvironment.getApplication();

    private static void print(String what, Object answer) {
        System.out.println(what + " -> " + answer);
    }

    @Test
    public void start() throws Exception {
        // Launched by the launcher; two files shared into the app right after.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Messenger messenger = activity.messenger;

        print("openWeChat", Dart.call(activity, "uch/wechat", "openWeChat", null));
        print("initSdks", Dart.call(activity, "uch/sdk", "initSdks", null));
        File report = new File(context.getCacheDir(), "report.txt");
        Files.writeString(report.toPath(), "hello");
        print("publishToDownloads", Dart.call(activity, "uch/downloads", "publishToDownloads",
                Map.of("srcPath", report.getPath(), "displayName", "report.txt", "mimeType", "text/plain")));

        ArrayList<Uri> shared = new ArrayList<>(List.of(Uri.parse("content://share/1"), Uri.parse("content://share/2")));
        for (Uri uri : shared) {
            shadowOf(context.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(uri.toString().getBytes()));
        }
        activity.onNewIntent(new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, shared));
        Dart.waitFor(() -> !messenger.sentOn("uch/share").isEmpty());
        print("share", messenger.sentOn("uch/share").get(0));
    }
}
