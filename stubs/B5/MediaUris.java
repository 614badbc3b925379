package B5;

import android.net.Uri;
import android.provider.MediaStore;

/**
 * Stand-in for an outlined platform call (API 29): the MediaStore Downloads collection.
 */
public final class MediaUris {
    public static Uri downloadsUri() {
        return MediaStore.Downloads.EXTERNAL_CONTENT_URI;
    }
}
