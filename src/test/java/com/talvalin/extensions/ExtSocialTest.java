/*
 * Robolectric tests that drive the social extension's static entry points and check what reaches
 * the engine. Each test launches the host activity and calls an ExtSocial method. It then either
 * pops the activity the SDK stub started for a result and feeds a result back, or inspects
 * VKRequest.SENT. Engine callbacks recorded through Engine.calls are checked in both cases.
 * Facebook cases cover login, logout, invites and group or page links. VK cases cover login with
 * its data fetch, group joins, generic requests and invites.
 */
package com.talvalin.extensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.GameRequestDialog;
import com.talvalin.AppActivity;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;

import engine.Engine;
import engine.Host;

@RunWith(RobolectricTestRunner.class)
public class ExtSocialTest {
    /**
     * The fields list each self and friends request must carry; assertFetched compares the fields
     * parameter against it character for character.
     */
    private static final String FIELDS = "first_name,last_name,sex,bdate,city,photo_100";
    /**
     * Canned replies for the self and friends requests, kept distinct so each engine callback can
     * be matched to the request that produced it.
     */
    private static final String SELF = "{\"response\":[1]}", FRIENDS = "{\"response\":[2]}";
    private AppActivity activity;
    private ShadowActivity shadow;

    @Before
    public void launch() {
        activity = Host.launch().get();
        shadow = shadowOf(activity);
    }

    /**
     * Pops the next activity started for a result and fails unless it used the given request code,
     * so each call consumes one launch; with nothing queued, reading requestCode throws.
     */
    private Intent started(int requestCode) {
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        return started.intent;
    }

    /**
     * A null token sends no data intent, which is how a cancelled screen is modelled; settle then
     * lets the resulting callback reach the engine before any assertion.
     */
    private void reply(Intent request, int resultCode, String extra, String token) {
        shadow.receiveResult(request, resultCode, token == null ? null : new Intent().putExtra(extra, token));
        settle();
    }

    /**
     * The main looper is drained first and the host second, so work posted from the main thread to
     * the engine side has also landed.
     */
    private void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        Host.settle();
    }

    /**
     * Requires exactly count recorded calls of the named engine method and returns the newest
     * one's arguments, or null for count 0; for example last("onAccessTokenAcquired", 2) needs two
     * calls and gives the second's arguments.
     */
    private Object[] last(String name, int count) {
        List<Engine.Call> calls = Engine.calls(name);
        assertEquals(count, calls.size());
        return count == 0 ? null : calls.get(count - 1).args;
    }

    @Test
    public void fbLoginGivesTheTokenOrCancelAndSkipsTheScreenWhenLoggedIn() {
        // Login asks only for user_friends, and a successful reply both notifies the engine and
        // becomes the token getAccessToken returns.
        ExtSocial.fbLogin();
        Intent login = started(LoginManager.REQUEST_CODE);
        assertEquals(Arrays.asList("user_friends"), login.getStringArrayListExtra(LoginManager.EXTRA_PERMISSIONS));
        reply(login, Activity.RESULT_OK, LoginManager.EXTRA_TOKEN, "fb1");
        assertEquals("fb1", last("onAccessTokenAcquired", 1)[0]);
        assertEquals("fb1", ExtSocial.getAccessToken());

        // After logout the token reads as an empty string rather than null; the next login is
        // cancelled and must yield exactly one onLoginCancelled.
        ExtSocial.fbLogout();
        assertEquals("", ExtSocial.getAccessToken());
        ExtSocial.fbLogin();
        reply(started(LoginManager.REQUEST_CODE), Activity.RESULT_CANCELED, null, null);
        last("onLoginCancelled", 1);

        // With a current token already present, login reports it at once as the second acquisition
        // and starts no login screen at all.
        AccessToken.setCurrentAccessToken(new AccessToken("fb2"));
        ExtSocial.fbLogin();
        assertEquals("fb2", last("onAccessTokenAcquired", 2)[0]);
        assertNull(shadow.getNextStartedActivityForResult());
    }

    @Test
    public void fbInviteAndGroupOrPageOpenTheAppOnlyWhenInstalled() {
        // Invites go through the game request dialog with the message passed through and the
        // filter limited to people who do not have the app.
        ExtSocial.fbInviteFriends("title", "join me");
        Intent invite = started(GameRequestDialog.REQUEST_CODE);
        assertEquals("join me", invite.getStringExtra(GameRequestDialog.EXTRA_MESSAGE));
        assertEquals("APP_NON_USERS", invite.getStringExtra(GameRequestDialog.EXTRA_FILTERS));

        ExtSocial.fbOpenGroup("123");
        assertEquals("https://facebook.com/groups/123/", shadow.getNextStartedActivity().getDataString());
        ExtSocial.fbOpenPage("9");
        assertEquals("https://facebook.com/9/", shadow.getNextStartedActivity().getDataString());
        PackageInfo fb = new PackageInfo();
        fb.packageName = "com.facebook.katana";
        shadowOf(activity.getPackageManager()).installPackage(fb);
        ExtSocial.fbOpenGroup("123");
        assertEquals("fb://group/123", shadow.getNextStartedActivity().getDataString());
        ExtSocial.fbOpenPage("9");
        assertEquals("fb://page/9", shadow.getNextStartedActivity().getDataString());
    }

    /**
     * Every fetch sends two requests, self and friends, so count fetches mean 2 * count sent; only
     * the newest pair's fields and the first recorded callbacks' GLThread origin are checked.
     */
    private void assertFetched(int count) {
        List<VKRequest> sent = VKRequest.SENT;
        assertEquals(2 * count, sent.size());
        for (VKRequest r : sent.subList(sent.size() - 2, sent.size())) {
            assertEquals(FIELDS, r.getMethodParameters().get("fields"));
        }
        assertEquals(SELF, last("onSelfDataArrived", count)[0]);
        assertEquals(FRIENDS, last("onFriendsDataArrived", count)[0]);
        assertTrue(Engine.calls("onFriendsDataArrived").get(0).thread.startsWith("GLThread"));
        assertTrue(Engine.calls("onSelfDataArrived").get(0).thread.startsWith("GLThread"));
    }

    @Test
    public void vkLoginFetchesDataFromTheSessionOrAfterAuthorisation() {
        // Answers are registered before login; an existing token skips authorisation, and the
        // fetch results only appear after settle.
        VKRequest.answer("users.get", SELF);
        VKRequest.answer("friends.get", FRIENDS);
        VKSdk.setCurrentToken(new VKAccessToken("vk1"));
        ExtSocial.vkLogin();
        assertNull(shadow.getNextStartedActivityForResult());
        settle();
        assertFetched(1);
        assertEquals("vk1", ExtSocial.getAccessToken());

        // After logout, login opens authorisation with the seven listed permissions, and a
        // successful reply starts the second fetch and stores vk2.
        ExtSocial.vkLogout();
        ExtSocial.vkLogin();
        Intent auth = started(VKSdk.REQUEST_CODE);
        assertEquals(Arrays.asList("notify", "offline", "friends", "wall", "photos", "nohttps", "groups"),
                auth.getStringArrayListExtra(VKSdk.EXTRA_PERMISSIONS));
        reply(auth, Activity.RESULT_OK, VKSdk.EXTRA_TOKEN, "vk2");
        assertFetched(2);
        assertEquals("vk2", ExtSocial.getAccessToken());

        // A cancelled authorisation reports onLoginCancelled and sends no request, so SENT stays
        // at the 4 from the two earlier fetches.
        ExtSocial.vkLogout();
        ExtSocial.vkLogin();
        reply(started(VKSdk.REQUEST_CODE), Activity.RESULT_CANCELED, null, null);
        last("onLoginCancelled", 1);
        assertEquals(4, VKRequest.SENT.size());
    }

    @Test
    public void vkRequestsSendTheirParametersAndReportTheAnswer() {
        // Two joins are answered 1 and then 0, yet exactly one onSDKEvent is expected, for group
        // 42, in the form method:group id.
        VKRequest.answer("groups.join", "{\"response\":1}");
        ExtSocial.vkJoinGroup("42");
        VKRequest.answer("groups.join", "{\"response\":0}");
        ExtSocial.vkJoinGroup("43");
        settle();
        assertEquals("groups.join:42", last("onSDKEvent", 1)[0]);

        VKRequest.answer("wall.post", "{\"response\":7}");
        // Parameters are semicolon-separated key=value pairs; an entry without '=' such as bad is
        // dropped. Index 2 in SENT follows the two joins.
        ExtSocial.vkGeneric("wall.post", "owner_id=5;message=hi;bad");
        settle();
        assertEquals(VKParameters.from("owner_id", "5", "message", "hi"), VKRequest.SENT.get(2).getMethodParameters());
        Object[] done = last("onVKGenericCompleted", 1);
        assertEquals(Arrays.asList("wall.post", "{\"response\":7}"), Arrays.asList(done));
        // A null answer models a failed request; an empty parameter string is still sent, and the
        // failure reports the method name on the GL thread.
        VKRequest.answer("wall.post", null);
        ExtSocial.vkGeneric("wall.post", "");
        settle();
        assertEquals("wall.post", last("onVKGenericFailed", 1)[0]);
        assertTrue(Engine.calls("onVKGenericFailed").get(0).thread.startsWith("GLThread"));

        // vkInvite sends apps.sendRequest with the user id and type invite; index 4 follows two
        // joins and two generic requests.
        ExtSocial.vkInvite("7");
        VKRequest invite = VKRequest.SENT.get(4);
        assertEquals("apps.sendRequest", invite.methodName);
        assertEquals(VKParameters.from("user_id", "7", "type", "invite"), invite.getMethodParameters());
    }
}
