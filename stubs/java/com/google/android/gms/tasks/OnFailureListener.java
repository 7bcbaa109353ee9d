// Stand-in for Play Services' OnFailureListener (the SDK is not served here).
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
