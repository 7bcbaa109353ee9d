// Stand-in for Google Play Services' GcmPubSub (not served here): records topic subscriptions.
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GcmPubSub {
    private static final List<String> topics = new ArrayList<>();

    /** For the host or a test: the topics subscribed so far. */
    public static synchronized List<String> subscribedTopics() {
        return new ArrayList<>(topics);
    }

    public static GcmPubSub getInstance(Context context) {
        return new GcmPubSub();
    }

    public void subscribe(String token, String topic, Bundle extras) throws IOException {
        if (token == null || token.isEmpty()) {
            throw new IOException("INVALID_TOKEN");
        }
        if (topic == null || !topic.startsWith("/topics/")) {
            throw new IllegalArgumentException("topic must start with /topics/: " + topic);
        }
        synchronized (GcmPubSub.class) {
            topics.add(topic);
        }
    }
}
