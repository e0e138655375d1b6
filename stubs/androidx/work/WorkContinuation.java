package androidx.work;

/**
 * Stand-in for androidx.work's WorkContinuation.
 */
public interface WorkContinuation {
    void enqueue();
}
