// Stand-in for VK's VKApi (the VK SDK is not served here): the sections of API methods.
package com.vk.sdk.api;

import com.vk.sdk.api.methods.VKApiFriends;
import com.vk.sdk.api.methods.VKApiGroups;
import com.vk.sdk.api.methods.VKApiUsers;

public class VKApi {
    public static VKApiFriends friends() {
        return new VKApiFriends();
    }

    public static VKApiUsers users() {
        return new VKApiUsers();
    }

    public static VKApiGroups groups() {
        return new VKApiGroups();
    }
}
