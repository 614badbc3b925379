package messaging;

import java.util.Map;

/**
 * Stand-in for the Flutter embedding's method call: a method name and its arguments (a map, or null).
 */
public final class MethodCallRequest {
    public final String method;
    public final Object arguments;

    public MethodCallRequest(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        return arguments instanceof Map ? (T) ((Map<String, Object>) arguments).get(key) : null;
    }
}
