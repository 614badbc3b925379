package com.igexin.sdk.message;

/**
 * Stand-in for the GeTui push SDK's command receipt.
 */
public class GTCmdMessage {
    private final int action;

    public GTCmdMessage(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}
