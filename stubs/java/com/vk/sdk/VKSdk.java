// Stand-in for VK's VKSdk (the VK SDK is not served here): starts the authorisation screen and
// keeps the token its result returns.
package com.vk.sdk;

import android.app.Activity;
import android.content.Intent;

import com.vk.sdk.api.VKError;

import java.util.ArrayList;
import java.util.Arrays;

public class VKSdk {
    /** Request code of the authorisation screen, for the host or a test. */
    public static final int REQUEST_CODE = 0x7C01;
    /** Extra of the authorisation intent: the permissions asked for (string list). */
    public static final String EXTRA_PERMISSIONS = "scope";
    /** Extra a host or test puts in the authorisation result: the access token string. */
    public static final String EXTRA_TOKEN = "access_token";

    private static VKAccessToken current;

    /** Stores a token without telling the trackers (a session kept from earlier), for the host or a test. */
    public static void setCurrentToken(VKAccessToken token) {
        current = token;
    }

    private static void replace(VKAccessToken token) {
        VKAccessToken old = current;
        current = token;
        for (VKAccessTokenTracker tracker : new ArrayList<>(VKAccessTokenTracker.tracking)) {
            tracker.onVKAccessTokenChanged(old, token);
        }
    }

    /** Wakes up the stored session: true when a token is stored. */
    public static boolean wakeUpSession(Activity activity) {
        return current != null;
    }

    public static void login(Activity activity, String... scope) {
        activity.startActivityForResult(new Intent().putStringArrayListExtra(
                EXTRA_PERMISSIONS, new ArrayList<>(Arrays.asList(scope))), REQUEST_CODE);
    }

    public static boolean onActivityResult(int requestCode, int resultCode, Intent data, VKCallback<VKAccessToken> callback) {
        if (requestCode != REQUEST_CODE) {
            return false;
        }
        String token = data == null ? null : data.getStringExtra(EXTRA_TOKEN);
        if (resultCode == Activity.RESULT_OK && token != null) {
            replace(new VKAccessToken(token));
            callback.onResult(current);
        } else {
            callback.onError(new VKError(null, "authorisation cancelled"));
        }
        return true;
    }

    public static void logout() {
        replace(null);
    }

    /** The current token, or null. */
    public static VKAccessToken getAccessToken() {
        return current;
    }
}
