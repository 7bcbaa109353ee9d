// Stand-in for the Play install referrer library (not served here): answers with what the host
// gave it, or SERVICE_UNAVAILABLE when given nothing.
package com.android.installreferrer.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

public class InstallReferrerClient {
    public interface InstallReferrerResponse {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int SERVICE_UNAVAILABLE = 1;
        int FEATURE_NOT_SUPPORTED = 2;
        int DEVELOPER_ERROR = 3;
    }

    public static class Builder {
        public InstallReferrerClient build() {
            return last = new InstallReferrerClient();
        }
    }

    private static int givenResponse = InstallReferrerResponse.SERVICE_UNAVAILABLE;
    private static ReferrerDetails givenDetails;
    private static InstallReferrerClient last;

    private ReferrerDetails details;
    private boolean ended;

    /** For the host or a test: what the referrer service answers from now on. */
    public static void setReferrer(int responseCode, String referrer, long clickSeconds, long installSeconds,
            boolean instant) {
        givenResponse = responseCode;
        givenDetails = new ReferrerDetails(referrer, clickSeconds, installSeconds, instant);
    }

    /** For the host or a test: whether the last built client's connection was ended. */
    public static boolean lastConnectionEnded() {
        return last != null && last.ended;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(final InstallReferrerStateListener listener) {
        final int response = givenResponse;
        final ReferrerDetails answer = givenDetails;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ended) {
                    return;
                }
                details = response == InstallReferrerResponse.OK ? answer : null;
                listener.onInstallReferrerSetupFinished(response);
            }
        });
    }

    public ReferrerDetails getInstallReferrer() throws RemoteException {
        if (details == null || ended) {
            throw new RemoteException("install referrer service not connected");
        }
        return details;
    }

    public void endConnection() {
        ended = true;
        details = null;
    }
}
