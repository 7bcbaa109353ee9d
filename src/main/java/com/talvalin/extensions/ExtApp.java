package com.talvalin.extensions;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The application: holds the Google Analytics tracker ExtGA sends to.
 */
public class ExtApp extends Application
{
    private static ExtApp instance;
    private static Tracker tracker;

    @Override
    public void onCreate()
    {
        super.onCreate();
        instance = this;
    }

    /**
     * Made on first use; null before the application is created.
     */
    public static synchronized Tracker getTracker()
    {
        if (tracker == null && instance != null) {
            tracker = GoogleAnalytics.getInstance(instance).newTracker(instance.getString(R.string.ga_trackingId));
        }
        return tracker;
    }
}
