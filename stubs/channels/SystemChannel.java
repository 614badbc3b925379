package channels;

import messaging.MessageChannel;

/**
 * Stand-in for Flutter's platform channel: its method channel.
 */
public class SystemChannel {
    public MessageChannel methodChannel;
}
