// Stand-in for VK's VKError (the VK SDK is not served here): why a login or request failed.
package com.vk.sdk.api;

public class VKError {
    /** The failed request, or null for a login. */
    public final VKRequest request;
    private final String reason;

    public VKError(VKRequest request, String reason) {
        this.request = request;
        this.reason = reason;
    }

    @Override
    public String toString() {
        return "VKError: " + reason;
    }
}
