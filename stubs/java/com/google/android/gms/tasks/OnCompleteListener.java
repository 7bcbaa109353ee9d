// Stand-in for Play Services' OnCompleteListener (the SDK is not served here).
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
