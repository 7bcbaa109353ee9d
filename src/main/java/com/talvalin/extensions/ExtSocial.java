/*
 * Bridges native game code to the VK and Facebook SDKs for login, user and friend data, generic VK
 * API calls, group and page links, invites and purchase tracking. The constructor must run first.
 * It stores the activity in a static field that the static entry points use, starts the VK token
 * tracker, and registers the Facebook login and game-request callbacks on one CallbackManager,
 * which onActivityResult feeds. Results go back through the static native methods, and VK data
 * replies are posted to the GL thread. The static loginProvider remembers which network the last
 * login or logout call picked, and getAccessToken uses it to choose which token to return.
 */
package com.talvalin.extensions;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.n;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKAccessTokenTracker;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.util.VKUtil;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Currency;
import java.util.List;

import sg.CoreHelper;

public class ExtSocial {

    /**
     * NA means no network is selected; it is set at construction and by either logout method.
     */
    enum LoginProvider {
        FB,
        VK,
        NA
    }

    // vkontakte
    private final static String [] VK_PERMISSIONS = new String[] {
            "notify","offline", "friends", "wall", "photos", "nohttps", "groups"};

    // facebook
    private static List<String> FB_READ_PERMISSIONS = Arrays.asList("user_friends");

    /**
     * Set by vkLogin, fbLogin and the two logout methods before any SDK result is known, so it
     * reflects the latest call rather than a confirmed login.
     */
    static LoginProvider loginProvider;

    /**
     * Assigned only in the constructor, so every static method that opens a screen or an intent
     * depends on an ExtSocial having been built first.
     */
    static Activity activity;
    /**
     * Stays null until the constructor runs; trackInApp checks for that before logging a purchase.
     */
    static AppEventsLogger appEventsLogger;


    /**
     * The constructor registers both Facebook callbacks on this manager, and onActivityResult
     * passes it every result that VK does not claim.
     */
    private CallbackManager callbackManager;
    static GameRequestDialog gameRequestDialog;

    /**
     * The vkGeneric and VK data callbacks run through CoreHelper.runOnGLThread; the token, cancel
     * and SDK-event callbacks are called directly on whatever thread the caller or SDK callback
     * uses.
     */
    public static native void onVKGenericCompleted(String request, String response);
    public static native void onVKGenericFailed(String request, String response);
    public static native void onAccessTokenAcquired(String accessToken);
    public static native void onLoginCancelled();
    public static native void onSelfDataArrived(String response);
    public static native void onFriendsDataArrived(String response);
    public static native void onSDKEvent(String eventName);
    public static native void onGCMTokenAcquired(String token);

    // Parses "key=value;key=value" into request parameters, skipping malformed pairs
    static VKParameters parseParams(String sParams)
    {
        VKParameters parameters = new VKParameters();
        // Example: "count=10;offset=5;bad;a=;x=a=b" keeps count=10 and offset=5 only. "bad" and
        // "a=" split into one part and "x=a=b" into three, so those pairs are dropped. An empty
        // string gives no parameters.
        String []  aArgs = sParams.split(";");
        for(int i=0; i<aArgs.length; i++)
        {
            String [] aPair = aArgs[i].split("=");
            if(aPair.length==2)
            {
                parameters.put(aPair[0],aPair[1]);
            }
        }
        return parameters;
    }

    /**
     * Each construction overwrites the shared static activity, logger and dialog, so the last
     * instance built is the one the static methods use.
     */
    public ExtSocial(final Activity activity)
    {
        loginProvider = LoginProvider.NA;
        this.activity = activity;
        // Tracking token changes lets a login completed through VKSdk.login trigger vkFetchData in
        // vkAuthListener.
        vkAuthListener.startTracking();
        VKUtil.getCertificateFingerprint(activity, activity.getPackageName());
        n.a(true);

        appEventsLogger = AppEventsLogger.newLogger(activity);

        // Creating the helper here lets the FirebaseHelper.isCreated check in trackInApp pass.
        FirebaseHelper.create(activity);

        callbackManager = CallbackManager.Factory.create();
        gameRequestDialog = new GameRequestDialog(activity);
        // Only logs the recipient IDs; cancel and error are ignored, so native code gets no result
        // from fbInviteFriends.
        gameRequestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                for (String string : result.getRequestRecipients()) {
                    Log.d("talvalin", "GameRequestDialog.Result " + string);
                }
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {

            }
        });

        // On success the SDK's current token goes to native code. Cancel and error both report
        // onLoginCancelled, so native code cannot tell them apart.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.d("ExtSocial", "LoginManager.onSuccess");
                onAccessTokenAcquired(AccessToken.getCurrentAccessToken().getToken());
            }

            @Override
            public void onCancel() {
                onLoginCancelled();
            }

            @Override
            public void onError(FacebookException exception) {
                onLoginCancelled();
            }
        });
    }

    public static void onStop()
    {
        AppEventsLogger.onContextStop();
    }

    public static void onResume()
    {
        // Reads the static activity, so it needs the constructor to have run.
        AppEventsLogger.activateApp(activity);
    }

    public static void trackInApp(String price, String currencyCode) {
        // "4.99" parses exactly. A non-numeric price throws NumberFormatException before either
        // tracker is called, and Currency.getInstance throws for a code that is not ISO 4217.
        BigDecimal payValue = new BigDecimal(price);
        if (appEventsLogger != null) {
            appEventsLogger.logPurchase(payValue, Currency.getInstance(currencyCode));
        }

        if (FirebaseHelper.isCreated()) {
            FirebaseHelper.trackInApp(payValue.doubleValue(), currencyCode);
        }
    }


    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // VK gets first chance; only when VKSdk.onActivityResult returns false does the Facebook
        // manager see the result. A VK success is just logged here because vkAuthListener reacts
        // to the new token and fetches data.
        if (!VKSdk.onActivityResult(requestCode, resultCode, data, new VKCallback<VKAccessToken>() {
            @Override
            public void onResult(VKAccessToken res) {
                Log.d("ExtSocial", "VK Login tapping: ok");
            }
            @Override
            public void onError(VKError error) {
                onLoginCancelled();
            }
        })) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onCaptchaError(VKError captchaError) {
        Log.d("ExtSocial", "onCaptchaError");
    }


    /**
     * Shared by both vkFetchData requests; it routes by method name, with friends.get going to
     * onFriendsDataArrived and any other method to onSelfDataArrived. Errors and retries are only
     * logged, so native code hears nothing on failure.
     */
    static VKRequest.VKRequestListener vkRequestListener = new VKRequest.VKRequestListener() {
        @Override
        public void onComplete (VKResponse response) {
            Log.d("ExtSocial", "onComplete: Request method name:" );
            Log.d("ExtSocial", response.request.methodName);
            Log.d("ExtSocial", "            Response:");
            Log.d("ExtSocial", response.responseString);

            CoreHelper.runOnGLThread(new Runnable() {
                @Override
                public void run()
                {
                    if (response.request.methodName.equals("friends.get")) {
                        onFriendsDataArrived(response.responseString);
                    } else {
                        onSelfDataArrived(response.responseString);
                    }
                }
            });
        }
        @Override
        public void onError (VKError error) {
            Log.d("ExtSocial", error.toString());
        }
        @Override
        public void attemptFailed (final VKRequest request, final int attemptNumber, final int maxAttemptCount) {
            Log.d("ExtSocial", String.format("attemptFailed: %d out of %d", attemptNumber, maxAttemptCount));
        }
    };

    static VKAccessTokenTracker vkAuthListener = new VKAccessTokenTracker() {
        @Override
        public void onVKAccessTokenChanged(VKAccessToken oldToken, VKAccessToken newToken) {
            // a new token means the user has logged in
            if (newToken != null) {
                vkFetchData();
            }
        }
    };


    public static void vkLogout()
    {
        VKSdk.logout();
        loginProvider = LoginProvider.NA;
    }

    public static void vkFetchData() {
        // Sends two independent requests with the same field list. Their replies can arrive in
        // either order, each through vkRequestListener.
        VKApi.users()
                .get(VKParameters.from("fields", "first_name,last_name,sex,bdate,city,photo_100"))
                .executeWithListener(vkRequestListener);
        VKApi.friends()
                .get(VKParameters.from("fields", "first_name,last_name,sex,bdate,city,photo_100"))
                .executeWithListener(vkRequestListener);
    }


    /**
     * Launch VKontakte login process through SDK.
     * If the existing session can be woken up, user data is fetched right away,
     * otherwise authorization with the required permissions is started.
     */
    public static void vkLogin()
    {
        loginProvider = LoginProvider.VK;

        // If the stored session wakes, data is fetched at once. Otherwise VKSdk.login opens
        // authorization, whose result arrives via onActivityResult and fires the token tracker.
        if (VKSdk.wakeUpSession(activity)) {
            Log.d("ExtSocial", " wakeUpSession succeed. Fetching data...");
            vkFetchData();
        } else {
            Log.d("ExtSocial", " wakeUpSession failed. Authorizing...");
            VKSdk.login(activity, VK_PERMISSIONS);
        }
    }

    public static void fbLogout()
    {
        LoginManager.getInstance().logOut();
        loginProvider = LoginProvider.NA;
    }

    public static void fbLogin()
    {
        loginProvider = LoginProvider.FB;
        Log.d("ExtSocial", "ExtSocial::fbLogin() begin");
        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        // With an active token the token is reported immediately with no UI. Otherwise the login
        // screen opens and the outcome comes through the callback registered in the constructor.
        boolean isLoggedIn = AccessToken.isCurrentAccessTokenActive();
        if (isLoggedIn) {
            onAccessTokenAcquired(accessToken.getToken());
        } else {
            LoginManager.getInstance().logInWithReadPermissions(activity, FB_READ_PERMISSIONS);
        }
        Log.d("ExtSocial", "ExtSocial::fbLogin() end");
    }

    public static void fbInviteFriends(String title, String message) {
        Log.d("ExtSocial", "ExtSocial::fbInviteFriends() begin");
        // Limited to APP_NON_USERS, friends who do not use the app yet; the outcome is only logged
        // by the constructor's callback.
        GameRequestContent content = new GameRequestContent.Builder()
                .setMessage(message)
                .setFilters(GameRequestContent.Filters.APP_NON_USERS)
                .build();
        gameRequestDialog.show(content);
    }

    public static void fbOpenGroup(String id) {
        Intent intent;
        try {
            activity.getPackageManager()
                    .getPackageInfo("com.facebook.katana", 0);
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://group/" + id));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } catch (Exception e) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://facebook.com/groups/" + id + "/"));
        }

        activity.startActivity(intent);
    }

    public static void fbOpenPage(String id) {
        Intent intent;
        try {
            activity.getPackageManager()
                    .getPackageInfo("com.facebook.katana", 0);
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + id));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } catch (Exception e) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://facebook.com/" + id + "/"));
        }

        activity.startActivity(intent);
    }

    static public String getAccessToken() {
        switch (loginProvider) {
            case FB:
                return AccessToken.getCurrentAccessToken().getToken();
            case VK:
                return VKSdk.getAccessToken().accessToken;
            default:
                // With no provider selected an empty string is returned.
                return "";
        }
    }

    public static void vkJoinGroup(String id) {
        VKRequest.VKRequestListener listener = new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                try {
                    // The group id is read back from the request's own parameters, so the event
                    // names the group that was asked for.
                    String groupId = (String) response.request.getMethodParameters().get("group_id");
                    Log.d("ExtSocial", "groups.join request responded!");
                    Log.d("ExtSocial", groupId.toString());
                    Log.d("ExtSocial", response.json.getString("response"));

                    // VK answers "1" on a successful join, which becomes
                    // onSDKEvent("groups.join:123") for group 123. Any other answer is not
                    // reported, and JSON or cast failures are caught and printed.
                    if (response.json.getString("response").equals("1")) {
                        onSDKEvent("groups.join:" + groupId);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        };
        VKApi.groups().join(VKParameters.from("group_id", id)).executeWithListener(listener);
    }


    /**
     * Runs any VK method with parameters in parseParams format, for example "wall.get" with
     * "owner_id=1;count=5". Both outcomes carry the method name, so native code can match replies
     * when several requests are pending.
     */
    public static void vkGeneric(String method, String paramsStr) {
        Log.d("ExtSocial", "vkGeneric started: " + method + " thread: " + java.lang.Thread.currentThread().getId());

        VKRequest.VKRequestListener listener = new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(final VKResponse response) {
                CoreHelper.runOnGLThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        onVKGenericCompleted(response.request.methodName, response.json.toString());
                    }
                });
            }

            @Override
            public void onError(final VKError error) {
                CoreHelper.runOnGLThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        onVKGenericFailed(error.request.methodName, error.toString());
                    }
                });
            }
        };

        VKRequest request  = new VKRequest(method, parseParams(paramsStr), null);
        request.executeWithListener(listener);
    }


    public static void vkInvite(final String friend_id) {
        Log.d("ExtSocial", "apps.sendRequest request started");

        VKRequest.VKRequestListener listener = new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                try {
                    Log.d("ExtSocial", "apps.sendRequest request responded!");
                    Log.d("ExtSocial", response.json.toString());
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(VKError error) {
                Log.d("ExtSocial", "apps.sendRequest request with error");
                Log.d("ExtSocial", error.toString());
            }
        };
        // Sends one invite request to a single user; success and error are only logged.
        VKRequest request  = new VKRequest("apps.sendRequest", VKParameters.from("user_id", friend_id, "type", "invite"), null);
        request.executeWithListener(listener);
   }
}
