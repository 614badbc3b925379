package picker;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.ext.SdkExtensions;
import android.provider.MediaStore;

import request.PickerOptions;

/**
 * Stand-in for the multiple-pick photo picker contract: the system picker intent with its item limit
 * (the backported picker's action where the system one is missing).
 */
public final class MultiPickContract {
    public final int maxItems;

    public MultiPickContract(int maxItems) {
        this.maxItems = maxItems;
    }

    public Intent createIntent(Context context, PickerOptions options) {
        boolean system = Build.VERSION.SDK_INT >= 33
                || Build.VERSION.SDK_INT >= 30 && SdkExtensions.getExtensionVersion(Build.VERSION_CODES.R) >= 2;
        Intent intent = new Intent(system ? MediaStore.ACTION_PICK_IMAGES : "androidx.activity.result.contract.action.PICK_IMAGES");
        intent.putExtra(system ? MediaStore.EXTRA_PICK_IMAGES_MAX : "androidx.activity.result.contract.extra.PICK_IMAGES_MAX", maxItems);
        String type = options.filter == PhotoFilter.INSTANCE ? "image/*" : options.filter == VideoFilter.INSTANCE ? "video/*" : null;
        if (type != null) intent.setType(type);
        return intent;
    }
}
