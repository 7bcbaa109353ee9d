// Stand-in for VK's VKApiUsers (the VK SDK is not served here): the users section of the API.
package com.vk.sdk.api.methods;

import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;

public class VKApiUsers {
    public VKRequest get(VKParameters parameters) {
        return new VKRequest("users.get", parameters, null);
    }
}
