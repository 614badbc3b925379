package registry;

import messaging.MessageCodec;

/**
 * Stand-in for webview_flutter's Pigeon API registrar: its messenger and codec.
 */
public abstract class ApiRegistrar {
    public Object binaryMessenger;

    public abstract MessageCodec getCodec();
}
