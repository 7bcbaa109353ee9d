// Stand-in for VK's VKAccessToken (the VK SDK is not served here): the token of a login.
package com.vk.sdk;

public class VKAccessToken {
    /** The token string. */
    public final String accessToken;

    public VKAccessToken(String token) {
        accessToken = token;
    }
}
