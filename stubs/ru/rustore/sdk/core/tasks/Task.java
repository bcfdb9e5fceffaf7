/*
 * Stand-in for the RuStore pay SDK (a billing service not served by Maven Central): a store that
 * is there, with its user signed in, and answers unpaid.
 */
package ru.rustore.sdk.core.tasks;

import android.os.Handler;
import android.os.Looper;

/** A finished task whose result or failure is handed to its listeners on the main thread. */
public class Task<T> {
    private final T result;
    private final Throwable failure;

    private Task(T result, Throwable failure) {
        this.result = result;
        this.failure = failure;
    }

    public static <T> Task<T> success(T result) {
        return new Task<>(result, null);
    }

    public static <T> Task<T> failure(Throwable failure) {
        return new Task<>(null, failure);
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<T> listener) {
        if (failure == null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(result));
        }
        return this;
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        if (failure != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onFailure(failure));
        }
        return this;
    }
}
