package androidx.work;

/**
 * Stand-in for androidx.work's ExistingWorkPolicy.
 */
public enum ExistingWorkPolicy {
    REPLACE
}
