package androidx.work;

/**
 * Stand-in for androidx.work's BackoffPolicy.
 */
public enum BackoffPolicy {
    EXPONENTIAL, LINEAR
}
