// Stand-in for Google Analytics' Tracker (the SDK is not served here): keeps every sent hit
// offline instead of uploading it.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker
{
    /** For the host or a test: every hit sent, with "trackingId" and "screenName" added. */
    public static final List<Map<String, String>> hits = new ArrayList<>();

    private final String trackingId;
    private String screenName;

    Tracker(String trackingId)
    {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName)
    {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params)
    {
        Map<String, String> hit = new HashMap<>(params);
        hit.put("trackingId", trackingId);
        hit.put("screenName", screenName);
        hits.add(hit);
    }
}
