// Stand-in for Play Services' GoogleSignIn (the SDK is not served here): the sign-in screen is the
// host's, and its result intent names the account by email.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class GoogleSignIn {
    /** Extra of the sign-in screen's result intent: the signed-in account's email; for the host or a test. */
    public static final String EXTRA_ACCOUNT_EMAIL = "com.google.android.gms.auth.ACCOUNT_EMAIL";

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        TaskCompletionSource<GoogleSignInAccount> source = new TaskCompletionSource<>();
        String email = data == null ? null : data.getStringExtra(EXTRA_ACCOUNT_EMAIL);
        if (email == null) {
            source.setException(new ApiException(12501, "Sign-in cancelled"));
        }
        else {
            GoogleSignInClient.lastAccount = new GoogleSignInAccount(email);
            source.setResult(GoogleSignInClient.lastAccount);
        }
        return source.getTask();
    }
}
