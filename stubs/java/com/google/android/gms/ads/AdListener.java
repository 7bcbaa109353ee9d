// Stand-in for AdMob's AdListener (the SDK is not served here): ad events, no-op by default.
package com.google.android.gms.ads;

public abstract class AdListener
{
    public void onAdLoaded() {}

    public void onAdClosed() {}
}
