/*
 * Runs on the IntentService worker thread to fetch a GCM instance-ID token, pass it to ExtSocial,
 * then subscribe that token to every entry in topics; any exception is logged and dropped.
 */
package com.talvalin.extensions;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

import sg.CoreHelper;

public class ExtGCMRegistrationIntentService extends IntentService {

	private static final String[] topics = {
			"global"
	};

	public ExtGCMRegistrationIntentService(){
		// The string names the service's worker thread.
		super("talvalin");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		PreferenceManager.getDefaultSharedPreferences(this);

		try {
			if(CoreHelper.isOk()){
				Activity activity = CoreHelper.getActivity();
				InstanceID instanceID = InstanceID.getInstance(this);
				// This is a blocking network call; the sender ID comes from the current activity's
				// resources.
				String token = instanceID.getToken(activity.getString(R.string.gcm_defaultSenderId),
						GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);

				ExtSocial.onGCMTokenAcquired(token);

				subscribeTopics(token);
			}
		} catch (Exception e) {
			Log.d("talvalin", "Failed to complete token refresh", e);
		}
	}

	private void subscribeTopics(String token) throws IOException {
		GcmPubSub pubSub = GcmPubSub.getInstance(this);

		if(pubSub != null) {
			for (String topic : topics) {
				// For example, "global" becomes "/topics/global"; an IOException skips the
				// remaining topics.
				pubSub.subscribe(token, "/topics/" + topic, null);
			}
		}
	}
}
