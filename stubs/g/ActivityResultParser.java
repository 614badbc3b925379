package g;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Stand-in for the multiple-pick contract's result parser: the uris of a picker result, data first
 * then ClipData, in order and without duplicates; empty for a cancelled or empty result.
 */
public final class ActivityResultParser {
    public static List<Uri> parse(Intent intent, int resultCode) {
        LinkedHashSet<Uri> uris = new LinkedHashSet<>();
        if (intent != null && resultCode == Activity.RESULT_OK) {
            if (intent.getData() != null) uris.add(intent.getData());
            ClipData clip = intent.getClipData();
            for (int i = 0; clip != null && i < clip.getItemCount(); i++) {
                Uri uri = clip.getItemAt(i).getUri();
                if (uri != null) uris.add(uri);
            }
        }
        return new ArrayList<>(uris);
    }
}
