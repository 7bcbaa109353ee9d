// Stand-in for the game's native engine (the C++ library the Java side loads): Robolectric shadows
// of every class whose native methods Java calls. Each call is recorded in order, with its thread.
package engine;

import android.content.Context;

import com.talvalin.extensions.ExtBilling;
import com.talvalin.extensions.ExtDelegate;
import com.talvalin.extensions.ExtSocial;
import com.talvalin.extensions.ExtTechSupport;
import com.talvalin.extensions.FCMService;
import com.talvalin.extensions.GameServices;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowService;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sg.CoreHelper;
import sg.CoreRenderer;

public class Engine {

    /** One native call: its name, its arguments and the thread it came on. */
    public static class Call {
        public final String name;
        public final Object[] args;
        public final String thread;

        Call(String name, Object[] args) {
            this.name = name;
            this.args = args;
            this.thread = Thread.currentThread().getName();
        }

        @Override
        public String toString() {
            StringBuilder s = new StringBuilder(name).append('(');
            for (int i = 0; i < args.length; i++) {
                Object a = args[i];
                s.append(i > 0 ? ", " : "").append(a instanceof byte[] ? new String((byte[]) a, StandardCharsets.UTF_8)
                        : a instanceof int[] ? Arrays.toString((int[]) a)
                        : a instanceof float[] ? Arrays.toString((float[]) a) : String.valueOf(a));
            }
            return s.append(')').toString();
        }
    }

    private static final List<Call> calls = new ArrayList<>();

    /** What the engine answers for the seconds till energy and roulette are ready. */
    public static long secondsTillEnergyReady;
    public static long secondsTillRouletteReady;

    static synchronized void record(String name, Object... args) {
        calls.add(new Call(name, args));
    }

    public static synchronized List<Call> calls() {
        return new ArrayList<>(calls);
    }

    /** The calls of that name, in order. */
    public static synchronized List<Call> calls(String name) {
        List<Call> found = new ArrayList<>();
        for (Call call : calls) {
            if (call.name.equals(name)) {
                found.add(call);
            }
        }
        return found;
    }

    public static synchronized void reset() {
        calls.clear();
        secondsTillEnergyReady = 0;
        secondsTillRouletteReady = 0;
    }

    /**
     * Under Robolectric, each shadowed method replaces the class's native one and only records its
     * call, so no engine code runs and no reply the engine would send back to Java arrives.
     */
    @Implements(CoreHelper.class)
    public static class CoreHelperNatives {
        @Implementation
        protected static void nativeSetMGXinAPK(long pos, long size) { record("nativeSetMGXinAPK", pos, size); }
        @Implementation
        protected static void nativeSetEditTextDialogResult(byte[] bytes) { record("nativeSetEditTextDialogResult", bytes); }
        /**
         * Records the path but drops the context that the native method receives.
         */
        @Implementation
        protected static void nativeSetApkPath(Context context, String path) { record("nativeSetApkPath", path); }
    }

    @Implements(CoreRenderer.class)
    public static class CoreRendererNatives {
        @Implementation
        protected static void nativeInit(int w, int h) { record("nativeInit", w, h); }
        @Implementation
        protected static void nativeRender() { record("nativeRender"); }
        @Implementation
        protected static void nativeGLContextLost() { record("nativeGLContextLost"); }
        @Implementation
        protected static void nativeTouchesBegin(int id, float x, float y) { record("nativeTouchesBegin", id, x, y); }
        @Implementation
        protected static void nativeTouchesEnd(int id, float x, float y) { record("nativeTouchesEnd", id, x, y); }
        @Implementation
        protected static void nativeTouchesCancel(int[] ids, float[] x, float[] y) { record("nativeTouchesCancel", ids, x, y); }
        @Implementation
        protected static void nativeTouchesMove(int[] ids, float[] x, float[] y) { record("nativeTouchesMove", ids, x, y); }
        /**
         * Answers true for every key code, where the native method's answer comes from the engine.
         */
        @Implementation
        protected static boolean nativeKeyDown(int keyCode) { record("nativeKeyDown", keyCode); return true; }
        @Implementation
        protected static void nativeOnPause() { record("nativeOnPause"); }
        @Implementation
        protected static void nativeOnResume() { record("nativeOnResume"); }
        @Implementation
        protected static void nativeInsertText(String text) { record("nativeInsertText", text); }
        @Implementation
        protected static void nativeDeleteBackward() { record("nativeDeleteBackward"); }
    }

    @Implements(ExtDelegate.class)
    public static class ExtDelegateNatives {
        /**
         * Answers the field a test set, which is zero after reset, instead of a count kept by the
         * engine.
         */
        @Implementation
        protected static long getSecondsTillEnergyReady() { record("getSecondsTillEnergyReady"); return secondsTillEnergyReady; }
        @Implementation
        protected static long getSecondsTillRouletteReady() { record("getSecondsTillRouletteReady"); return secondsTillRouletteReady; }
    }

    @Implements(ExtBilling.class)
    public static class ExtBillingNatives {
        @Implementation
        protected static void onProductPurchaseFailed(String message) { record("onProductPurchaseFailed", message); }
        @Implementation
        protected static void onProductPurchaseCanceled() { record("onProductPurchaseCanceled"); }
        @Implementation
        protected static void onSkuDetailsReceived(String message) { record("onSkuDetailsReceived", message); }
        @Implementation
        protected static void onSkuDetailsReady() { record("onSkuDetailsReady"); }
        @Implementation
        protected static void onProductPurchased(String productId, String purchaseData, String signature) {
            record("onProductPurchased", productId, purchaseData, signature);
        }
    }

    @Implements(ExtSocial.class)
    public static class ExtSocialNatives {
        @Implementation
        protected static void onVKGenericCompleted(String request, String response) { record("onVKGenericCompleted", request, response); }
        @Implementation
        protected static void onVKGenericFailed(String request, String response) { record("onVKGenericFailed", request, response); }
        @Implementation
        protected static void onAccessTokenAcquired(String accessToken) { record("onAccessTokenAcquired", accessToken); }
        @Implementation
        protected static void onLoginCancelled() { record("onLoginCancelled"); }
        @Implementation
        protected static void onSelfDataArrived(String response) { record("onSelfDataArrived", response); }
        @Implementation
        protected static void onFriendsDataArrived(String response) { record("onFriendsDataArrived", response); }
        @Implementation
        protected static void onSDKEvent(String eventName) { record("onSDKEvent", eventName); }
        @Implementation
        protected static void onGCMTokenAcquired(String token) { record("onGCMTokenAcquired", token); }
    }

    @Implements(ExtTechSupport.class)
    public static class ExtTechSupportNatives {
        @Implementation
        protected static void onMessageComposedNative(String message) { record("onMessageComposedNative", message); }
        @Implementation
        protected static void nativeTick() { record("nativeTick"); }
    }

    @Implements(FCMService.class)
    public static class FCMServiceNatives extends ShadowService {
        @Implementation
        protected static void takeInctanceToken(String token) { record("takeInctanceToken", token); }
    }

    @Implements(GameServices.class)
    public static class GameServicesNatives {
        @Implementation
        protected static void signInSucceeded() { record("signInSucceeded"); }
        @Implementation
        protected static void signInFailed() { record("signInFailed"); }
        @Implementation
        protected static void signOutSucceeded() { record("signOutSucceeded"); }
        @Implementation
        protected static void signOutFailed() { record("signOutFailed"); }
        @Implementation
        protected static void gameStateLoaded(byte[] data) { record("gameStateLoaded", data); }
        @Implementation
        protected static void gameStateSaved(boolean succeed, String snapshotName) { record("gameStateSaved", succeed, snapshotName); }
    }
}
