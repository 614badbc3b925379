package com.v20262972.uch;

import com.igexin.sdk.PushService;

/**
 * GeTui 推送服务，直接沿用 SDK 的 PushService。
 */
public final class GtPushService extends PushService {}
