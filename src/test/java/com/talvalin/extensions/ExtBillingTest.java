/*
 * Runs ExtBilling against the store object that Host installs, with products p3, p16 and p19
 * priced in micros, and checks the native callbacks the engine receives. The tests cover
 * product-detail queries split into chunks, paid, cancelled and failed buys, developer-payload
 * checks, restoring owned products and buying again after a product is consumed.
 */
package com.talvalin.extensions;

import static engine.Engine.calls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.PlayStore;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import engine.Engine;
import engine.Host;
import sg.CoreHelper;

@RunWith(RobolectricTestRunner.class)
public class ExtBillingTest {
    private Activity activity;
    private PlayStore store;

    @Before
    public void launch() {
        activity = Host.launch().get();
        store = Host.store;
        for (int i : new int[] {3, 16, 19}) {
            // Prices are i * 250000 micros, so p3 costs 750000 micros, read later as 0.75.
            store.addProduct("p" + i, "", i * 250000L, "USD");
        }
    }

    private void details(String ids) throws Exception {
        ExtBilling.requestProductsData(ids);
        // Details arrive off the test thread, so this polls every 10 ms for up to 1000 rounds
        // before settling pending work.
        for (int i = 0; i < 1000 && calls("onSkuDetailsReady").isEmpty(); i++) {
            Thread.sleep(10);
        }
        Host.settle();
    }

    private void deliver(Intent data) {
        // 1001 is the request code that ExtBilling's purchase flow uses, as buy checks.
        shadowOf(activity).callOnActivityResult(1001, Activity.RESULT_OK, data);
        Host.settle();
    }

    private Intent buy(String id) {
        ExtBilling.requestPurchase(id);
        assertEquals(1001, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        store.pay();
        Intent paid = store.buyResult();
        deliver(paid);
        return paid;
    }

    @Test
    public void productsAreAskedInChunksAndReachTheGLThread() throws Exception {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            ids.add("p" + i);
        }
        // Neither of these requests reaches the store: the first because CoreHelper's mgxLoaded is
        // false, the second because there is no billing service.
        ReflectionHelpers.setStaticField(CoreHelper.class, "mgxLoaded", false);
        ExtBilling.requestProductsData("p3");
        ReflectionHelpers.setStaticField(CoreHelper.class, "mgxLoaded", true);
        ExtBilling.billingService = null;
        ExtBilling.requestProductsData("p3");
        ExtBilling.billingService = store;
        details(String.join(";", ids));

        // Twenty ids go out as one chunk of 16 and one chunk of 4.
        assertEquals(Arrays.asList(ids.subList(0, 16), ids.subList(16, 20)), store.asked);
        List<Engine.Call> got = calls("onSkuDetailsReceived");
        assertEquals(3, got.size());
        int k = 0;
        for (int i : new int[] {3, 16, 19}) {
            Engine.Call c = got.get(k++);
            assertEquals("p" + i, new JSONObject((String) c.args[0]).getString("productId"));
            assertTrue(c.thread.startsWith("GLThread"));
            // Detail prices are registered with ExtGA: p3 at 0.75, p16 at 4.0, p19 at 4.75.
            assertEquals(i / 4.0, ExtGA.products.get("p" + i).price, 1e-9);
        }
        // A single ready signal follows all chunks.
        assertEquals(1, calls("onSkuDetailsReady").size());
        assertTrue(calls("onSkuDetailsReady").get(0).thread.startsWith("GLThread"));
    }

    @Test
    public void aPaidBuyReachesTheEngineAndAnalytics() throws Exception {
        details("p3");
        Intent paid = buy("p3");

        String data = paid.getStringExtra("INAPP_PURCHASE_DATA");
        JSONObject o = new JSONObject(data);
        // The engine gets the product id, the raw purchase JSON and the signature, in that order.
        assertEquals(Arrays.asList("p3", data, paid.getStringExtra("INAPP_DATA_SIGNATURE")),
                Arrays.asList(calls("onProductPurchased").get(0).args));
        assertEquals(o.getString("purchaseToken"), ExtBilling.getLastPurchaseToken());
        assertEquals(o.getString("orderId"), ExtBilling.getLastOrderID());
        Map<String, String> hit = Tracker.hits.get(Tracker.hits.size() - 1);
        assertEquals("p3", hit.get("productName"));
        assertEquals(o.getString("orderId"), hit.get("transactionId"));
        // 750000 micros from setup gives the 0.75 price in the hit.
        assertEquals("0.75", hit.get("productPrice"));
    }

    @Test
    public void failedBuysReportTheirReason() throws Exception {
        // The unknown id gives the first failure, "4:Item unavailable"; delivering the unpaid p3
        // result counts as a cancel.
        ExtBilling.requestPurchase("nope");
        ExtBilling.requestPurchase("p3");
        deliver(store.buyResult());
        assertEquals("4:Item unavailable", calls("onProductPurchaseFailed").get(0).args[0]);
        assertEquals(1, calls("onProductPurchaseCanceled").size());

        ExtBilling.requestPurchase("p3");
        store.pay();
        Intent paid = store.buyResult();
        String data = new JSONObject(paid.getStringExtra("INAPP_PURCHASE_DATA")).put("developerPayload", "x").toString();
        // A purchase whose developer payload was changed is not reported, and the token stays
        // "N/A".
        deliver(paid.putExtra("INAPP_PURCHASE_DATA", data));
        assertEquals(0, calls("onProductPurchased").size());
        assertEquals("N/A", ExtBilling.getLastPurchaseToken());

        // Each of codes 2 to 8 gives "NAME: code:text", e.g. 4 gives "ITEM_UNAVAILABLE: 4:Item
        // unavailable"; they fill entries 2 to 8, after the two earlier failures.
        for (int c = 2; c <= 8; c++) {
            deliver(new Intent().putExtra("RESPONSE_CODE", c));
        }
        List<Object> messages = new ArrayList<>();
        for (Engine.Call c : calls("onProductPurchaseFailed").subList(2, 9)) {
            messages.add(c.args[0]);
        }
        assertEquals(Arrays.asList("NO_INTERNET: 2:Unknown", "BILLING_UNAVAILABLE: 3:Billing Unavailable",
                "ITEM_UNAVAILABLE: 4:Item unavailable", "DEVELOPER_ERROR: 5:Developer Error", "ERROR: 6:Error",
                "ITEM_ALREADY_OWNED: 7:Item Already Owned", "ITEM_NOT_OWNED: 8:Item not owned"), messages);
    }

    @Test
    public void ownedProductsAreRestoredAndConsumedOnesCanBeBoughtAgain() throws Exception {
        Intent p3 = buy("p3");
        Intent p16 = buy("p16");
        // p19 is bought straight from the store with payload "x", outside ExtBilling, so it never
        // shows up in the reports below.
        store.getBuyIntent(3, activity.getPackageName(), "p19", "inapp", "x");
        store.pay();
        store.buyResult();
        // Asking to buy the owned p3 reports the owned purchases again, and so does
        // restoreProducts: three pairs of p3 and p16 in all.
        ExtBilling.requestPurchase("p3");
        Host.settle();
        ExtBilling.restoreProducts();
        Host.settle();

        List<Object> got = new ArrayList<>();
        for (Engine.Call c : calls("onProductPurchased")) {
            got.add(c.args[0]);
            got.add(c.args[2]);
        }
        String s3 = p3.getStringExtra("INAPP_DATA_SIGNATURE");
        String s16 = p16.getStringExtra("INAPP_DATA_SIGNATURE");
        assertEquals(Arrays.asList("p3", s3, "p16", s16, "p3", s3, "p16", s16, "p3", s3, "p16", s16), got);

        // After consuming, p3 can be bought again, which makes the seventh report.
        ExtBilling.consumePurchase("p3");
        buy("p3");
        assertEquals(7, calls("onProductPurchased").size());
    }
}
