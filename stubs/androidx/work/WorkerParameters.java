package androidx.work;

/**
 * Stand-in for androidx.work's WorkerParameters.
 */
public final class WorkerParameters {
}
