package androidx.work;

import android.content.Context;

/**
 * Stand-in for androidx.work's Worker.
 */
public abstract class Worker {
    private final Context context;

    public Worker(Context context, WorkerParameters params) {
        this.context = context;
    }

    public final Context getApplicationContext() {
        return this.context;
    }

    public abstract Result doWork();

    /**
     * Has no failure(), unlike androidx.work's Result.
     */
    public enum Result {
        SUCCESS, RETRY;

        public static Result success() {
            return SUCCESS;
        }

        public static Result retry() {
            return RETRY;
        }
    }
}
