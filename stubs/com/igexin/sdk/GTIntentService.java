package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

/**
 * Stand-in for the GeTui push SDK's callback service: the SDK calls these methods with what the push
 * server sends.
 */
public abstract class GTIntentService extends Service {
    public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

    public abstract void onReceiveClientId(Context context, String cid);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmd);

    public abstract void onNotificationMessageArrived(Context context, GTNotificationMessage msg);

    public abstract void onNotificationMessageClicked(Context context, GTNotificationMessage msg);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
