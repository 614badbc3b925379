package com.igexin.sdk;

import android.content.Context;

/**
 * Stand-in for the GeTui push SDK's entry point; initialize only records the context it was given.
 */
public final class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    public volatile Context context;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        this.context = context;
    }
}
