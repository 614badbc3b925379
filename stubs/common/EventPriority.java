package common;

/**
 * Stand-in for Firebase transport's Priority.
 */
public interface EventPriority {
}
