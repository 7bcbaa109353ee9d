// Stand-in for the Play Store's billing service (the host's part): a store where nothing is paid
// unless a test pays; its products and owned items come only from calls made on it.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayStore extends IInAppBillingService.Stub {
    private final Context context;
    private final Map<String, String> products = new HashMap<>();       // id -> details JSON
    private final Map<String, String> owned = new LinkedHashMap<>();    // id -> purchase data JSON
    private final Map<String, String> tokens = new HashMap<>();         // purchase token -> id
    private String pendingSku;
    private String pendingPayload;
    private boolean paid;
    private int orders;
    /** For the host or a test: the id lists asked for details, in order. */
    public final List<List<String>> asked = new ArrayList<>();

    public PlayStore(Context context) {
        this.context = context;
    }

    /** For the host or a test: puts a product on sale. */
    public synchronized void addProduct(String id, String price, long priceMicros, String currency) {
        products.put(id, json("productId", id, "price", price, "price_amount_micros", priceMicros,
                "price_currency_code", currency));
    }

    /** For the host or a test: the buyer pays the pending buy. */
    public synchronized void pay() {
        paid = pendingSku != null;
    }

    /** For the host or a test: the result Intent of the pending buy, for onActivityResult. */
    public synchronized Intent buyResult() {
        Intent result = new Intent();
        if (!paid) {
            pendingSku = null;
            return result.putExtra("RESPONSE_CODE", 1);
        }
        String token = UUID.randomUUID().toString();
        String data = json("productId", pendingSku, "orderId", "GPA.0000-" + (++orders),
                "purchaseToken", token, "developerPayload", pendingPayload);
        owned.put(pendingSku, data);
        tokens.put(token, pendingSku);
        pendingSku = null;
        paid = false;
        return result.putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data)
                .putExtra("INAPP_DATA_SIGNATURE", sign(data));
    }

    @Override
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
        asked.add(new ArrayList<>(skus.getStringArrayList("ITEM_ID_LIST")));
        ArrayList<String> details = new ArrayList<>();
        for (String id : skus.getStringArrayList("ITEM_ID_LIST")) {
            if (products.containsKey(id)) {
                details.add(products.get(id));
            }
        }
        Bundle answer = response(0);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) {
        if (!products.containsKey(sku)) {
            return response(4);
        }
        if (owned.containsKey(sku)) {
            return response(7);
        }
        pendingSku = sku;
        pendingPayload = developerPayload;
        paid = false;
        Intent buy = new Intent("com.android.vending.billing.PURCHASE").putExtra("productId", sku);
        Bundle answer = response(0);
        answer.putParcelable("BUY_INTENT",
                PendingIntent.getActivity(context, 0, buy, PendingIntent.FLAG_IMMUTABLE));
        return answer;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> signatures = new ArrayList<>();
        for (String data : owned.values()) {
            signatures.add(sign(data));
        }
        Bundle answer = response(0);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(owned.keySet()));
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(owned.values()));
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        String sku = tokens.remove(purchaseToken);
        if (sku == null) {
            return 8;
        }
        owned.remove(sku);
        return 0;
    }

    private static Bundle response(int code) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", code);
        return answer;
    }

    private static String json(Object... keysAndValues) {
        try {
            JSONObject o = new JSONObject();
            for (int i = 0; i < keysAndValues.length; i += 2) {
                o.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
            return o.toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Gives a Base64 SHA-256 digest of the data, unlike the Play Store, whose purchase signatures
     * are RSA signatures made with the app's key, so a check against that key fails here.
     */
    private static String sign(String data) {
        try {
            return Base64.getEncoder().encodeToString(
                    MessageDigest.getInstance("SHA-256").digest(data.getBytes("UTF-8")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
