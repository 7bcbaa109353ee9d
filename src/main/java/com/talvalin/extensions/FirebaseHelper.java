/*
 * Keeps one Firebase Analytics instance in a static field, so a purchase can be logged as the
 * standard purchase event with its value and currency.
 */
package com.talvalin.extensions;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseHelper
{
    private static FirebaseAnalytics analytics;

    public static void create(Activity activity)
    {
        analytics = FirebaseAnalytics.getInstance(activity);
    }

    public static boolean isCreated()
    {
        return analytics != null;
    }

    /**
     * create must have run first; callers can check with isCreated.
     */
    public static void trackInApp(double value, String currencyCode)
    {
        Bundle params = new Bundle();
        params.putDouble(FirebaseAnalytics.Param.VALUE, value);
        params.putString(FirebaseAnalytics.Param.CURRENCY, currencyCode);
        analytics.logEvent(FirebaseAnalytics.Event.PURCHASE, params);
    }
}
