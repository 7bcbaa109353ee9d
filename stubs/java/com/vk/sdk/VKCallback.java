// Stand-in for VK's VKCallback (the VK SDK is not served here): the outcome of a login.
package com.vk.sdk;

import com.vk.sdk.api.VKError;

public interface VKCallback<T> {
    void onResult(T result);

    void onError(VKError error);
}
