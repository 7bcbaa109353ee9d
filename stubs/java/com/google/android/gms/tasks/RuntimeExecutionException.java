// Stand-in for Play Services' RuntimeExecutionException (the SDK is not served here): thrown by
// Task.getResult() for a failed task, wrapping its failure.
package com.google.android.gms.tasks;

public class RuntimeExecutionException extends RuntimeException {
    RuntimeExecutionException(Throwable cause) {
        super(cause);
    }
}
