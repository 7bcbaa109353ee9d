// Stand-in for VK's VKRequest (the VK SDK is not served here): a call of an API method, answered
// from what the host or a test gave for that method, else failing as offline.
package com.vk.sdk.api;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VKRequest {
    /** Requests executed so far, for the host or a test. */
    public static final List<VKRequest> SENT = new ArrayList<>();
    private static final Map<String, String> answers = new HashMap<>();

    /** The method name. */
    public final String methodName;
    private final VKParameters parameters;

    public VKRequest(String method, VKParameters parameters, Class<?> modelClass) {
        methodName = method;
        this.parameters = parameters;
    }

    /** Sets the JSON answer of a method (null: offline again), for the host or a test. */
    public static void answer(String method, String json) {
        answers.put(method, json);
    }

    public VKParameters getMethodParameters() {
        return parameters;
    }

    public void executeWithListener(VKRequestListener listener) {
        SENT.add(this);
        String answer = answers.get(methodName);
        new Handler(Looper.getMainLooper()).post(() -> {
            JSONObject json;
            try {
                json = new JSONObject(answer);
            } catch (Exception e) {
                listener.onError(new VKError(this, answer == null ? "offline" : "bad answer"));
                return;
            }
            listener.onComplete(new VKResponse(this, json, answer));
        });
    }

    public abstract static class VKRequestListener {
        public void onComplete(VKResponse response) {
        }

        public void onError(VKError error) {
        }

        public void attemptFailed(VKRequest request, int attemptNumber, int maxAttemptCount) {
        }
    }
}
