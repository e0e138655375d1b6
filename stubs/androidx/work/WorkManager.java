package androidx.work;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for androidx.work's WorkManager: runs each worker on the main looper after the
 * request's initial delay, and again after its backoff delay while the worker asks for a retry.
 * Unique work replaces the pending work of its name.
 */
public final class WorkManager {
    private static final Map<String, Object> pending = new HashMap<>();

    private final Context context;

    private WorkManager(Context context) {
        this.context = context;
    }

    public static WorkManager getInstance(Context context) {
        return new WorkManager(context.getApplicationContext());
    }

    public WorkContinuation beginUniqueWork(String name, ExistingWorkPolicy policy, OneTimeWorkRequest request) {
        return () -> {
            Object token = new Object();
            pending.put(name, token);
            this.schedule(name, token, request, request.builder.initialDelayMs, 1);
        };
    }

    private void schedule(String name, Object token, OneTimeWorkRequest request, long delayMs, int attempt) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (pending.get(name) != token) {
                return;
            }
            Worker worker;
            try {
                worker = request.builder.workerClass.getConstructor(Context.class, WorkerParameters.class)
                        .newInstance(this.context, new WorkerParameters());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            if (worker.doWork() == Worker.Result.RETRY) {
                this.schedule(name, token, request, request.builder.backoffDelayMs(attempt), attempt + 1);
            } else {
                pending.remove(name);
            }
        }, delayMs);
    }
}
