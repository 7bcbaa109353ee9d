// Stand-in for VK's VKApiGroups (the VK SDK is not served here): the groups section of the API.
package com.vk.sdk.api.methods;

import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;

public class VKApiGroups {
    public VKRequest join(VKParameters parameters) {
        return new VKRequest("groups.join", parameters, null);
    }
}
