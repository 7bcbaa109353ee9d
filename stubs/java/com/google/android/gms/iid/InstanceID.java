// Stand-in for Google Play Services' InstanceID (not served here): an id for this app install,
// kept in the app's SharedPreferences, and tokens made from it for a sender.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {
    private static boolean offline;

    private final String id;

    private InstanceID(String id) {
        this.id = id;
    }

    /** For the host or a test: takes the instance id service (GCM and Firebase) offline, or back. */
    public static void setOffline(boolean value) {
        offline = value;
    }

    public static synchronized InstanceID getInstance(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("instance_id", Context.MODE_PRIVATE);
        String id = prefs.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("id", id).commit();
        }
        return new InstanceID(id);
    }

    public String getToken(String senderId, String scope, Bundle extras) throws IOException {
        if (offline) {
            throw new IOException("SERVICE_NOT_AVAILABLE");
        }
        if (senderId == null || senderId.isEmpty()) {
            throw new IOException("INVALID_SENDER");
        }
        return id + ":" + scope + ":" + senderId;
    }
}
