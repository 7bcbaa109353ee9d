// Stand-in for Facebook's CallbackManager (the SDK is not served here): routes activity results
// to the login or dialog that asked for them by request code.
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

public class CallbackManager {
    private final Map<Integer, BiConsumer<Integer, Intent>> handlers = new HashMap<>();

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    /** Registers the handler of one request code's (resultCode, data); used by the login and dialog stand-ins. */
    public void register(int requestCode, BiConsumer<Integer, Intent> handler) {
        handlers.put(requestCode, handler);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        BiConsumer<Integer, Intent> handler = handlers.get(requestCode);
        if (handler != null) {
            handler.accept(resultCode, data);
        }
    }
}
