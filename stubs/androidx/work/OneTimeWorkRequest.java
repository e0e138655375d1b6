package androidx.work;

import java.util.concurrent.TimeUnit;

/**
 * Stand-in for androidx.work's OneTimeWorkRequest. The backoff starts as WorkManager's does:
 * exponential from 30 s.
 */
public final class OneTimeWorkRequest {
    final Builder builder;

    private OneTimeWorkRequest(Builder builder) {
        this.builder = builder;
    }

    public static final class Builder {
        final Class<? extends Worker> workerClass;
        long initialDelayMs;
        private BackoffPolicy backoffPolicy = BackoffPolicy.EXPONENTIAL;
        private long backoffMs = 30000L;

        public Builder(Class<? extends Worker> workerClass) {
            this.workerClass = workerClass;
        }

        public Builder setInitialDelay(long duration, TimeUnit unit) {
            this.initialDelayMs = unit.toMillis(duration);
            return this;
        }

        public Builder setBackoffCriteria(BackoffPolicy policy, long delay, TimeUnit unit) {
            this.backoffPolicy = policy;
            // The delay is kept as given and the retry delay has no upper limit, unlike
            // WorkManager, which holds backoff between 10 seconds and 5 hours.
            this.backoffMs = unit.toMillis(delay);
            return this;
        }

        /**
         * The delay before the retry that follows the given attempt, counted from 1.
         */
        long backoffDelayMs(int attempt) {
            return this.backoffPolicy == BackoffPolicy.LINEAR ? this.backoffMs * attempt : this.backoffMs << (attempt - 1);
        }

        public OneTimeWorkRequest build() {
            return new OneTimeWorkRequest(this);
        }
    }
}
