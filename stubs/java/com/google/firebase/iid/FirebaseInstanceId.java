// Stand-in for Firebase's FirebaseInstanceId (not served here): getInstanceId() fetches a token for this app
// install, from the same id and offline switch as InstanceID.
package com.google.firebase.iid;

import android.content.Context;

import com.google.android.gms.iid.InstanceID;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        TaskCompletionSource<InstanceIdResult> fetch = new TaskCompletionSource<>();
        try {
            // Like Firebase's own start-up, the app's context is taken from the process.
            Context app = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            final String token = InstanceID.getInstance(app).getToken(app.getPackageName(), "FCM", null);
            fetch.setResult(new InstanceIdResult() {
                @Override
                public String getToken() {
                    return token;
                }
            });
        } catch (Exception e) {
            fetch.setException(e);
        }
        return fetch.getTask();
    }
}
