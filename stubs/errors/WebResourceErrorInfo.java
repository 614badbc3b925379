package errors;

/**
 * Stand-in for androidx.webkit's WebResourceErrorCompat.
 */
public interface WebResourceErrorInfo {
}
