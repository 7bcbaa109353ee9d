// Stand-in for the Facebook SDK's obfuscated settings class `n` (the SDK is not served here):
// keeps the one switch the caller sets.
package com.facebook;

public final class n {
    /** The last value given to a(boolean), for the host or a test. */
    public static boolean on;

    public static void a(boolean value) {
        on = value;
    }
}
