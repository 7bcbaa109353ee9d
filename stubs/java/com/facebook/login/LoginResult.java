// Stand-in for Facebook's LoginResult (the SDK is not served here): a successful login.
package com.facebook.login;

public class LoginResult {
}
