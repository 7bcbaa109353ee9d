// Stand-in for Facebook's FacebookException (the SDK is not served here).
package com.facebook;

public class FacebookException extends RuntimeException {
}
