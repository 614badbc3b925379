package sdk;

import android.os.Build;
import android.os.ext.SdkExtensions;

/**
 * Stand-in for the picker contract's SDK-extension check: the R extension version, 0 before API 30.
 */
public final class SdkVersion {
    public static int extensionVersion() {
        return Build.VERSION.SDK_INT >= 30 ? SdkExtensions.getExtensionVersion(Build.VERSION_CODES.R) : 0;
    }
}
