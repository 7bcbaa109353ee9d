// Stand-in for AdMob's AdSize (the SDK is not served here): the banner size a caller picks.
package com.google.android.gms.ads;

public class AdSize
{
    public static final AdSize SMART_BANNER = new AdSize();
}
