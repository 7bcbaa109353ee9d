// Stand-in for FirebaseAnalytics (the SDK is not served here): keeps logged events offline
// instead of uploading them.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FirebaseAnalytics
{
    public static class Event
    {
        public static final String PURCHASE = "purchase";
    }

    public static class Param
    {
        public static final String VALUE = "value";
        public static final String CURRENCY = "currency";
    }

    /** For the host or a test: every logged event as (name, copy of its params). */
    public static final List<Map.Entry<String, Bundle>> events = new ArrayList<>();

    private static final FirebaseAnalytics instance = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context)
    {
        return instance;
    }

    public void logEvent(String name, Bundle params)
    {
        events.add(new AbstractMap.SimpleEntry<>(name, params == null ? null : new Bundle(params)));
    }
}
