package io.flutter.plugin.platform;

import channels.SystemChannel;

/**
 * Stand-in for Flutter's platform plugin: its platform channel.
 */
public class PlatformPlugin {
    public SystemChannel channel;
}
