package transport;

/**
 * Stand-in for Firebase transport's TransportContext: its backend name.
 */
public class TransportContext {
    public String backendName;
}
