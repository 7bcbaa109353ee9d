// Stand-in for Flurry's FlurryAgent (the SDK is not served here): keeps the session and the
// logged events offline instead of uploading them.
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlurryAgent
{
    /** For the host or a test: one logged event; a timed one is ended by endTimedEvent. */
    public static class LoggedEvent
    {
        public final String name;
        public final Map<String, String> params;
        public final boolean timed;
        public boolean ended;
        public Map<String, String> endParams;

        LoggedEvent(String name, Map<String, String> params, boolean timed)
        {
            this.name = name;
            this.params = params;
            this.timed = timed;
        }
    }

    /** For the host or a test: the state set by the calls below. */
    public static boolean logEnabled;
    public static String apiKey;
    public static String sessionApiKey;
    public static boolean inSession;
    public static final List<LoggedEvent> events = new ArrayList<>();

    public static void setLogEnabled(boolean enabled)
    {
        logEnabled = enabled;
    }

    public static void init(Context context, String key)
    {
        apiKey = key;
    }

    public static void onStartSession(Context context, String key)
    {
        sessionApiKey = key;
        inSession = true;
    }

    public static void onEndSession(Context context)
    {
        inSession = false;
    }

    public static void logEvent(String name, Map<String, String> params, boolean timed)
    {
        events.add(new LoggedEvent(name, new HashMap<>(params), timed));
    }

    public static void logEvent(String name, boolean timed)
    {
        events.add(new LoggedEvent(name, new HashMap<>(), timed));
    }

    public static void endTimedEvent(String name, Map<String, String> params)
    {
        for (int i = events.size() - 1; i >= 0; i--) {
            LoggedEvent e = events.get(i);
            if (e.timed && !e.ended && e.name.equals(name)) {
                e.ended = true;
                e.endParams = new HashMap<>(params);
                return;
            }
        }
    }
}
