// Stand-in for Facebook's AccessToken (the SDK is not served here): the token of a login.
package com.facebook;

public class AccessToken {
    private static AccessToken current;
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    /** Sets (or with null clears) the current token; used by the login, for the host or a test. */
    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    /** Whether a current token exists. */
    public static boolean isCurrentAccessTokenActive() {
        return current != null;
    }

    public String getToken() {
        return token;
    }
}
