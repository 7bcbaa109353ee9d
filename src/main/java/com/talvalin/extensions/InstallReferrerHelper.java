/*
 * Fetches Google Play install-referrer details once and exposes them through static getters.
 * create builds the instance, whose constructor starts the client connection. When setup answers
 * OK, the details are read and stored and the connection is closed. Until then, or if the read
 * fails, the getters return an empty string, zero or false, and isReady reports whether setup
 * answered OK.
 */
package com.talvalin.extensions;

import android.app.Activity;
import android.os.RemoteException;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

public class InstallReferrerHelper {
    private static InstallReferrerHelper instance;
    private static InstallReferrerClient client;
    private static ReferrerDetails referrerDetails;
    /**
     * Records the setup answer, not a live connection: it stays true after endConnection and also
     * when getInstallReferrer threw.
     */
    private static boolean connected = false;

    public static void create(Activity activity)
    {
        Log.d("talvalin", "Initialization Install Referrer Client");
        // Each call replaces the instance and opens a new client connection, and the shared static
        // fields are overwritten.
        instance = new InstallReferrerHelper(activity);
    }

    public static boolean isCreated()
    {
        return instance != null;
    }

    public static boolean isReady()
    {
        return isCreated() && connected;
    }

    private InstallReferrerHelper(Activity activity)
    {
        client = InstallReferrerClient.newBuilder(activity).build();
        client.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode)
            {
                // The details are read only on an OK response; any other code leaves
                // referrerDetails as it was.
                connected = responseCode == InstallReferrerClient.InstallReferrerResponse.OK;
                if (connected) {
                    try
                    {
                        referrerDetails = client.getInstallReferrer();
                        Log.d("talvalin", "initialization Install Referrer Client is done");
                        client.endConnection();
                    }
                    catch (RemoteException e)
                    {
                        e.printStackTrace();
                        client.endConnection();
                    }
                }
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {

            }
        });
    }

    static public String getReferrerUrl()
    {
        return referrerDetails != null ? referrerDetails.getInstallReferrer() : "";
    }

    static public long getReferrerClickTimestamp()
    {
        // Both timestamps are in seconds, and 0 means no details have been read yet.
        return referrerDetails != null ? referrerDetails.getReferrerClickTimestampSeconds() : 0;
    }

    static public long getAppInstallTime()
    {
        return referrerDetails != null ? referrerDetails.getInstallBeginTimestampSeconds() : 0;
    }

    static public boolean getGooglePlayInstantParam()
    {
        return referrerDetails != null ? referrerDetails.getGooglePlayInstantParam() : false;

    }

}
