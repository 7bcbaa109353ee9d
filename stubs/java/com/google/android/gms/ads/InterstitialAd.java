// Stand-in for AdMob's InterstitialAd (the SDK is not served here): loads offline on the main
// looper, shows once loaded, and stays shown until close() (the user's tap).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd
{
    private String adUnitId;
    private AdListener listener;
    private boolean loaded;
    private boolean showing;
    private int loadCount;
    private int showCount;

    public InterstitialAd(Context context) {}

    public void setAdUnitId(String adUnitId)
    {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener)
    {
        this.listener = listener;
    }

    public void loadAd(AdRequest request)
    {
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = true;
            loadCount++;
            if (listener != null) listener.onAdLoaded();
        });
    }

    public boolean isLoaded()
    {
        return loaded;
    }

    public void show()
    {
        if (!loaded || showing) return;
        showing = true;
        showCount++;
    }

    /** For the host or a test: the user closes the shown ad; it is used up until the next load. */
    public void close()
    {
        if (!showing) return;
        showing = false;
        loaded = false;
        if (listener != null) listener.onAdClosed();
    }

    /** For the host or a test: the ad unit id set. */
    public String getAdUnitId()
    {
        return adUnitId;
    }

    /** For the host or a test: whether the ad is on screen. */
    public boolean isShowing()
    {
        return showing;
    }

    /** For the host or a test: how many loads have completed. */
    public int getLoadCount()
    {
        return loadCount;
    }

    /** For the host or a test: how many times the ad was shown. */
    public int getShowCount()
    {
        return showCount;
    }
}
