// Stand-in for Play Services' TaskCompletionSource (the SDK is not served here): the side that
// completes a Task.
package com.google.android.gms.tasks;

public class TaskCompletionSource<T> {
    private final Task<T> task = new Task<>();

    public void setResult(T result) {
        task.finish(result, null);
    }

    public void setException(Exception exception) {
        task.finish(null, exception);
    }

    public Task<T> getTask() {
        return task;
    }
}
