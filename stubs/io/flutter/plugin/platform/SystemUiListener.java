package io.flutter.plugin.platform;

/**
 * Stand-in for Flutter's platform plugin listener of system UI changes.
 */
public class SystemUiListener {
    public PlatformPlugin owner;
}
