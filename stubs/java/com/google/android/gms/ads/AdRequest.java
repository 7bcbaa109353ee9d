// Stand-in for AdMob's AdRequest (the SDK is not served here): an empty offline request.
package com.google.android.gms.ads;

public class AdRequest
{
    public static class Builder
    {
        public AdRequest build()
        {
            return new AdRequest();
        }
    }
}
