// Stand-in for the Play install referrer library (not served here): the details of this install.
package com.android.installreferrer.api;

public class ReferrerDetails {
    private final String referrer;
    private final long clickSeconds;
    private final long installSeconds;
    private final boolean instant;

    /**
     * Takes the values setReferrer was given, where the library's class reads the store's answer.
     */
    ReferrerDetails(String referrer, long clickSeconds, long installSeconds, boolean instant) {
        this.referrer = referrer;
        this.clickSeconds = clickSeconds;
        this.installSeconds = installSeconds;
        this.instant = instant;
    }

    public String getInstallReferrer() {
        return referrer;
    }

    public long getReferrerClickTimestampSeconds() {
        return clickSeconds;
    }

    public long getInstallBeginTimestampSeconds() {
        return installSeconds;
    }

    public boolean getGooglePlayInstantParam() {
        return instant;
    }
}
