package io.flutter.plugin.platform;

/**
 * Stand-in for Flutter's platform plugin: its platform channel.
 */
public class PlatformPlugin {
    public Object channel;
}
