// Stand-in for Play Services' GoogleSignInClient (the SDK is not served here): remembers the last
// account signed in through this process; answers on the main looper.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Only a sign-in parsed by GoogleSignIn in this process sets the account, while the SDK's
 * silentSignIn also finds accounts from earlier runs.
 */
public class GoogleSignInClient {
    static GoogleSignInAccount lastAccount;

    GoogleSignInClient() {
    }

    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        TaskCompletionSource<GoogleSignInAccount> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (lastAccount == null) {
                source.setException(new ApiException(4, "Sign-in required"));
            }
            else {
                source.setResult(lastAccount);
            }
        });
        return source.getTask();
    }

    public Task<Void> signOut() {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            lastAccount = null;
            source.setResult(null);
        });
        return source.getTask();
    }
}
