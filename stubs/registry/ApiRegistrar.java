package registry;

import messaging.MessageCodec;
import messaging.Messenger;

/**
 * Stand-in for webview_flutter's Pigeon API registrar: its messenger and codec.
 */
public abstract class ApiRegistrar {
    public Messenger binaryMessenger;

    public abstract MessageCodec getCodec();
}
