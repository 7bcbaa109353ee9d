/*
 * Obtains the Firebase Cloud Messaging instance token and passes it to native code through
 * takeInctanceToken. This happens when retrieveInctanceToken asks for the current token and when
 * onNewToken reports a refreshed one. A failed lookup is only logged, so native code then receives
 * nothing.
 */
package com.talvalin.extensions;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessagingService;

public class FCMService extends FirebaseMessagingService {

    static public void retrieveInctanceToken()
    {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        // The result is read only after the success check, because a failed task
                        // has no result to return.
                        if (!task.isSuccessful())
                        {
                            Log.w("FCMService", "getInstanceId failed", task.getException());
                            return;
                        }

                        // Get new Instance ID token
                        String token = task.getResult().getToken();
                        takeInctanceToken(token);
                    }
                });
    }

    @Override
    public void onNewToken(String token) {
        Log.d("FCMService", "Refreshed token: " + token);
        takeInctanceToken(token);
    }

    public native static void takeInctanceToken(String token);

}
