// Stand-in for VK's VKApiFriends (the VK SDK is not served here): the friends section of the API.
package com.vk.sdk.api.methods;

import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;

public class VKApiFriends {
    public VKRequest get(VKParameters parameters) {
        return new VKRequest("friends.get", parameters, null);
    }
}
