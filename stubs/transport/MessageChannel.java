package transport;

import messaging.MessageCodec;
import messaging.Messenger;
import webview.bridge.ReplyHandler;

/**
 * Stand-in for Flutter's BasicMessageChannel as Pigeon uses it: a message goes to the host's messenger.
 */
public final class MessageChannel {
    public final Messenger messenger;
    public final String name;
    public final MessageCodec codec;

    public MessageChannel(Messenger messenger, String name, MessageCodec codec, Object taskQueue, int mask) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
    }

    /** The host records the message on this channel; the Dart side gives no reply here. */
    public void send(Object message, ReplyHandler reply) {
        new messaging.MessageChannel(messenger, name).invokeMethod(null, message, null);
    }
}
