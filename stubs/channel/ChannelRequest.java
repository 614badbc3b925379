package channel;

import messaging.ResultListener;

/**
 * Stand-in for a Flutter plugin internal: a pending method call and its result.
 */
public class ChannelRequest {
    public ResultListener result;
}
