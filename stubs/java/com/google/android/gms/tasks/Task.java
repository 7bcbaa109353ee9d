// Stand-in for Play Services' Task (the SDK is not served here): the outcome of an operation that
// may finish later; listeners added after it finished run at once.
package com.google.android.gms.tasks;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Listeners here run synchronously, on the thread that completes the task or adds them, whereas
 * Play Services posts them to the main thread by default.
 */
public class Task<T> {
    private final List<Runnable> waiting = new ArrayList<>();
    private boolean complete;
    private T result;
    private Exception exception;

    Task() {
    }

    void finish(T result, Exception exception) {
        if (complete) {
            throw new IllegalStateException("Task is already complete");
        }
        complete = true;
        this.result = result;
        this.exception = exception;
        for (Runnable action : waiting) {
            action.run();
        }
        waiting.clear();
    }

    private Task<T> whenComplete(Runnable action) {
        if (complete) {
            action.run();
        }
        else {
            waiting.add(action);
        }
        return this;
    }

    public boolean isComplete() {
        return complete;
    }

    public boolean isSuccessful() {
        return complete && exception == null;
    }

    public Exception getException() {
        return exception;
    }

    public T getResult() {
        if (!complete) {
            throw new IllegalStateException("Task is not yet complete");
        }
        if (exception != null) {
            throw new RuntimeExecutionException(exception);
        }
        return result;
    }

    public <X extends Throwable> T getResult(Class<X> exceptionType) throws X {
        if (exceptionType.isInstance(exception)) {
            throw exceptionType.cast(exception);
        }
        return getResult();
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        return whenComplete(() -> listener.onComplete(this));
    }

    /**
     * The activity is ignored here, whereas Play Services removes a listener added this way when
     * the activity stops.
     */
    public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
        return addOnCompleteListener(listener);
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        return whenComplete(() -> {
            if (exception == null) {
                listener.onSuccess(result);
            }
        });
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        return whenComplete(() -> {
            if (exception != null) {
                listener.onFailure(exception);
            }
        });
    }

    /** Runs after success or failure; a null task from the continuation counts as success with null. */
    public <R> Task<R> continueWithTask(Continuation<T, Task<R>> continuation) {
        TaskCompletionSource<R> source = new TaskCompletionSource<>();
        whenComplete(() -> {
            Task<R> next;
            try {
                next = continuation.then(this);
            }
            catch (Exception e) {
                source.setException(e);
                return;
            }
            if (next == null) {
                source.setResult(null);
            }
            else {
                next.whenComplete(() -> next.finishInto(source));
            }
        });
        return source.getTask();
    }

    private void finishInto(TaskCompletionSource<T> source) {
        if (exception == null) {
            source.setResult(result);
        }
        else {
            source.setException(exception);
        }
    }
}
