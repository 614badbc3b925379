/*
 * Starts the push SDK, passing it the application context instead of whatever context the caller
 * hands in.
 */
package v6;

import android.content.Context;

import com.igexin.sdk.PushManager;

/**
 * 原生 SDK 初始化：用户同意隐私协议后才调用。
 */
public final class SdkInitializer {

    /**
     * 初始化个推推送 SDK，使用应用级 Context。
     */
    public static void initialize(Context context) {
        PushManager.getInstance().initialize(context.getApplicationContext());
    }
}
