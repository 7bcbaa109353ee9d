// Stand-in for VK's VKResponse (the VK SDK is not served here): the answer to a request.
package com.vk.sdk.api;

import org.json.JSONObject;

public class VKResponse {
    /** The request. */
    public final VKRequest a;
    /** The answer parsed. */
    public final JSONObject b;
    /** The answer as sent. */
    public final String c;

    VKResponse(VKRequest request, JSONObject json, String answer) {
        a = request;
        b = json;
        c = answer;
    }
}
