package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Stand-in for Google Play services' Task: runs its work on the main thread, as Tasks.call does,
 * and succeeds when the work throws nothing.
 */
public class Task<T> {
    private final List<OnCompleteListener<T>> listeners = new ArrayList<>();
    private boolean complete;
    private boolean successful;

    public Task(Callable<T> work) {
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                // The result and any exception are dropped here, while Play services keeps them
                // for getResult and getException.
                work.call();
                this.successful = true;
            } catch (Exception e) {
                Log.w("Task", e);
            }
            this.complete = true;
            for (OnCompleteListener<T> listener : this.listeners) {
                listener.onComplete(this);
            }
        });
    }

    public boolean isSuccessful() {
        return this.successful;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        if (this.complete) {
            listener.onComplete(this);
        } else {
            this.listeners.add(listener);
        }
        return this;
    }
}
