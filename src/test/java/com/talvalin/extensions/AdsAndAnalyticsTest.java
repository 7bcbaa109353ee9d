/*
 * Drives the ad, analytics and social extensions through a launched AppActivity and checks what
 * reached each library: interstitial and banner loads and shows, Flurry sessions and events,
 * Google Analytics hits, Firebase events and Facebook app-event calls. Work the extensions post to
 * the main looper only happens once idle runs it.
 */
package com.talvalin.extensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.talvalin.AppActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Map;

import engine.Host;

@RunWith(RobolectricTestRunner.class)
public class AdsAndAnalyticsTest {
    private ActivityController<AppActivity> app;

    @Before
    public void launch() {
        app = Host.launch();
    }

    /**
     * Runs every task queued on the main looper, where the extensions post their UI work.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void interstitialShowsWhenLoadedAndTheNextLoadsOnClose() {
        // Launch loads one interstitial; a show waits for its posted task, and closing loads the
        // next one, so the second show finds an ad ready.
        assertEquals(1, ExtAdmob.interstitial.getLoadCount());
        assertFalse(ExtAdmob.interstitial.isShowing());
        ExtAdmob.showInterstitialBanner();
        idle();
        assertTrue(ExtAdmob.interstitial.isShowing());

        ExtAdmob.interstitial.close();
        idle();
        assertEquals(2, ExtAdmob.interstitial.getLoadCount());
        ExtAdmob.showInterstitialBanner();
        idle();
        assertEquals(2, ExtAdmob.interstitial.getShowCount());
    }

    @Test
    public void bannerShowsAndHidesWithAReload() {
        // The banner starts hidden inside the content view; one show and hide cycle adds one load
        // to the launch load, giving two.
        assertEquals(View.GONE, ExtAdmob.adview.getVisibility());
        assertEquals(app.get().findViewById(android.R.id.content), ExtAdmob.adview.getParent());
        ExtAdmob.showBanner();
        idle();
        assertEquals(View.VISIBLE, ExtAdmob.adview.getVisibility());
        ExtAdmob.hideBanner();
        idle();
        assertEquals(View.GONE, ExtAdmob.adview.getVisibility());
        assertEquals(2, ExtAdmob.adview.getLoadCount());

        // With both handlers cleared, the show calls post nothing, so the banner stays hidden and
        // no interstitial shows.
        ExtAdmob.handlerBanner = ExtAdmob.handlerInterstitial = null;
        ExtAdmob.showBanner();
        ExtAdmob.showInterstitialBanner();
        idle();
        assertEquals(View.GONE, ExtAdmob.adview.getVisibility());
        assertEquals(0, ExtAdmob.interstitial.getShowCount());
    }

    @Test
    public void flurryLogsEventsInASessionTheActivityEnds() {
        ExtFlurry.startSession("KEY");
        assertEquals("KEY", FlurryAgent.apiKey);
        assertEquals("KEY", FlurryAgent.sessionApiKey);
        assertTrue(FlurryAgent.inSession);

        // Params come in as JSON and arrive as strings, so 3 becomes "3"; malformed JSON still
        // logs the event, with no params.
        ExtFlurry.logEvent("level_up", "{\"level\":3}", true);
        ExtFlurry.endTimedEvent("level_up", "{}");
        ExtFlurry.logEvent("bad", "{\"a\":", false);
        FlurryAgent.LoggedEvent up = FlurryAgent.events.get(0);
        assertEquals("level_up", up.name);
        assertEquals(Map.of("level", "3"), up.params);
        assertTrue(up.timed && up.ended);
        assertEquals("bad", FlurryAgent.events.get(1).name);
        assertTrue(FlurryAgent.events.get(1).params.isEmpty());

        // Stopping the activity ends the session through AppActivity.onStop.
        app.pause().stop();
        assertFalse(FlurryAgent.inSession);
    }

    @Test
    public void gaSendsTheInstallAndPurchasesOfRegisteredProductsOnly() throws Exception {
        ExtGA.trackInstall();
        assertEquals("screenview", Tracker.hits.get(0).get("hitType"));
        assertEquals("default_screen_name", Tracker.hits.get(0).get("screenName"));
        assertEquals("UA-00000000-0", Tracker.hits.get(0).get("trackingId"));

        // gems is not registered yet, so this purchase sends nothing.
        ExtGA.trackPlaymarketPurchase(new JSONObject("{\"productId\":\"gems\"}"));
        // 990000 price micros divided by 1,000,000 gives the 0.99 price in the later hit.
        ExtGA.registerEcommerceProduct("{\"productId\":\"gems\",\"price_amount_micros\":990000}");
        // coins is unregistered as well, so only the install hit and the registered gems purchase
        // reach the tracker: two hits.
        ExtGA.trackPlaymarketPurchase(new JSONObject("{\"productId\":\"coins\",\"orderId\":\"GPA.2\"}"));
        ExtGA.trackPlaymarketPurchase(new JSONObject("{\"productId\":\"gems\",\"orderId\":\"GPA.1\"}"));
        assertEquals(2, Tracker.hits.size());
        Map<String, String> hit = Tracker.hits.get(1);
        assertEquals("inapps", hit.get("category"));
        assertEquals("Purchase", hit.get("action"));
        assertEquals("gems", hit.get("productName"));
        assertEquals("0.99", hit.get("productPrice"));
        assertEquals("purchase", hit.get("productAction"));
        assertEquals("GPA.1", hit.get("transactionId"));
    }

    @Test
    public void purchasesGoToFacebookAndFirebaseAndAppEventsFollowTheActivity() {
        ExtSocial.trackInApp("0.99", "USD");
        assertEquals("purchase", FirebaseAnalytics.events.get(0).getKey());
        Bundle params = FirebaseAnalytics.events.get(0).getValue();
        // The string "0.99" is logged as a double value.
        assertEquals(0.99, params.getDouble("value"), 0);
        assertEquals("USD", params.getString("currency"));

        app.pause().stop().restart().start().resume();
        // Each resume activates app events and the stop flushes them, with the purchase logged in
        // between.
        assertEquals(Arrays.asList("activate", "purchase 0.99 USD", "flush", "activate"), AppEventsLogger.LOG);
    }
}
