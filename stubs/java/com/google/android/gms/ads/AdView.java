// Stand-in for AdMob's AdView (the SDK is not served here): a banner view that loads offline,
// the load completing later on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View
{
    private String adUnitId;
    private boolean loaded;
    private int loadCount;

    public AdView(Context context)
    {
        super(context);
    }

    public void setAdUnitId(String adUnitId)
    {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {}

    public void loadAd(AdRequest request)
    {
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = true;
            loadCount++;
        });
    }

    /** For the host or a test: the ad unit id set. */
    public String getAdUnitId()
    {
        return adUnitId;
    }

    /** For the host or a test: whether a load has completed. */
    public boolean isLoaded()
    {
        return loaded;
    }

    /** For the host or a test: how many loads have completed. */
    public int getLoadCount()
    {
        return loadCount;
    }
}
