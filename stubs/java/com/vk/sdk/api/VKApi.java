// Stand-in for VK's VKApi (the VK SDK is not served here): builds requests of named API methods.
package com.vk.sdk.api;

public class VKApi {
    private final String method;

    private VKApi(String method) {
        this.method = method;
    }

    /** Friends. */
    public static VKApi a() {
        return new VKApi("friends.get");
    }

    /** Users. */
    public static VKApi b() {
        return new VKApi("users.get");
    }

    /** Groups. */
    public static VKApi c() {
        return new VKApi("groups.join");
    }

    /** The request of this section's method (get, or join for groups). */
    public VKRequest a(VKParameters parameters) {
        return new VKRequest(method, parameters, null);
    }
}
