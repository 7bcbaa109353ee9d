// Stand-in for VK's VKResponse (the VK SDK is not served here): the answer to a request.
package com.vk.sdk.api;

import org.json.JSONObject;

public class VKResponse {
    /** The request. */
    public final VKRequest request;
    /** The answer parsed. */
    public final JSONObject json;
    /** The answer as sent. */
    public final String responseString;

    VKResponse(VKRequest request, JSONObject json, String answer) {
        this.request = request;
        this.json = json;
        responseString = answer;
    }
}
