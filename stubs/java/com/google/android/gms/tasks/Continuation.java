// Stand-in for Play Services' Continuation (the SDK is not served here): work run when a Task completes.
package com.google.android.gms.tasks;

public interface Continuation<T, R> {
    R then(Task<T> task) throws Exception;
}
