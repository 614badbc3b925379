/*
 * Receives the push SDK's callbacks for transmitted data, client ID, online state, service process
 * ID, command results, and notification arrival and clicks. Each callback only writes a debug line
 * under one tag; nothing is stored or forwarded.
 */
package com.v20262972.uch;

import android.content.Context;
import android.util.Log;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

/**
 * GeTui 消息回调服务，各回调仅记录日志。
 */
public final class GtIntentService extends GTIntentService {

    /**
     * 收到个推透传消息，payload 按字符串解码后记录。
     */
    @Override
    public final void onReceiveMessageData(final Context context, final GTTransmitMessage msg) {
        final byte[] payload = msg != null ? msg.getPayload() : null;
        // A null message or missing payload logs as an empty string; bytes are decoded as UTF-8.
        final String data = payload != null ? new String(payload, kotlin.text.Charsets.UTF_8) : "";
        // Task and message IDs are null-checked one by one, so a null message logs "taskId=null
        // msgId=null payload=" instead of throwing.
        Log.d("GtIntentService", "onReceiveMessageData: taskId=" + (msg != null ? msg.getTaskId() : null) + " msgId=" + (msg != null ? msg.getMessageId() : null) + " payload=" + data);
    }

    /**
     * 收到 CID（设备推送身份令牌）。
     */
    @Override
    public final void onReceiveClientId(final Context context, final String cid) {
        // The client ID is only logged, not kept anywhere.
        Log.d("GtIntentService", "onReceiveClientId: " + cid);
    }

    /**
     * SDK 在线状态变化。
     */
    @Override
    public final void onReceiveOnlineState(final Context context, final boolean online) {
        Log.d("GtIntentService", "onReceiveOnlineState: " + online);
    }

    /**
     * PushService 进程 PID。
     */
    @Override
    public final void onReceiveServicePid(final Context context, final int pid) {
        Log.d("GtIntentService", "onReceiveServicePid: " + pid);
    }

    /**
     * SDK 指令回执。
     */
    @Override
    public final void onReceiveCommandResult(final Context context, final GTCmdMessage cmd) {
        // getAction returns an int, so Integer.valueOf boxes it to keep both branches of the
        // conditional as references; a null command logs "action=null".
        Log.d("GtIntentService", "onReceiveCommandResult: action=" + (cmd != null ? Integer.valueOf(cmd.getAction()) : null));
    }

    /**
     * 通知消息到达。
     */
    @Override
    public final void onNotificationMessageArrived(final Context context, final GTNotificationMessage msg) {
        // Both notification callbacks log the same two null-checked fields and differ only in the
        // log prefix.
        Log.d("GtIntentService", "onNotificationMessageArrived: title=" + (msg != null ? msg.getTitle() : null) + " content=" + (msg != null ? msg.getContent() : null));
    }

    /**
     * 通知被点击。
     */
    @Override
    public final void onNotificationMessageClicked(final Context context, final GTNotificationMessage msg) {
        Log.d("GtIntentService", "onNotificationMessageClicked: title=" + (msg != null ? msg.getTitle() : null) + " content=" + (msg != null ? msg.getContent() : null));
    }
}
