// Stand-in for Play Services' OnSuccessListener (the SDK is not served here).
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
