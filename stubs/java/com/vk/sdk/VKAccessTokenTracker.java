// Stand-in for VK's VKAccessTokenTracker (the VK SDK is not served here): told when the token changes.
package com.vk.sdk;

import java.util.ArrayList;
import java.util.List;

public abstract class VKAccessTokenTracker {
    static final List<VKAccessTokenTracker> tracking = new ArrayList<>();

    public abstract void onVKAccessTokenChanged(VKAccessToken oldToken, VKAccessToken newToken);

    public void startTracking() {
        if (!tracking.contains(this)) {
            tracking.add(this);
        }
    }
}
