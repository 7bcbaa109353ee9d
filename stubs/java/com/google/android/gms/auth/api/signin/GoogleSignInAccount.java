// Stand-in for Play Services' GoogleSignInAccount (the SDK is not served here): the account a
// sign-in gave.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String email;

    GoogleSignInAccount(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
