/*
 * Reports install screen views and Play purchases to Google Analytics through the tracker from
 * ExtApp. Product details from the billing layer are parsed into Product objects and kept in a
 * shared map by productId. A later purchase record looks up its product there, so a purchase is
 * reported only when its product was registered first. Every report is skipped when no tracker is
 * available.
 */
package com.talvalin.extensions;

import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ExtGA
{
    /**
     * Null until the first product is registered; trackPlaymarketPurchase reports nothing while it
     * is null.
     */
    static Map<String, Product> products;
    
    public ExtGA(){}
    
    public static void trackInstall()
    {
        Tracker t = ExtApp.getTracker();
        if (t == null) return;
        
        // Each call sends one screen view under this fixed screen name.
        t.setScreenName("default_screen_name");
        
        HitBuilders.ScreenViewBuilder b = new HitBuilders.ScreenViewBuilder();
        t.send(b.build());
    }
    
    public static void trackPlaymarketPurchase(JSONObject jo)
    {
        Log.d("talvalin", "ExtGA::trackPlaymarketPurchase: " + jo.toString());
        if (products == null) return;
        Tracker t = ExtApp.getTracker();
        if (t == null) return;
        try {
            String productId = jo.getString("productId");
            String orderId = jo.optString("orderId", "");
            
            Log.d("talvalin", "productId: " + productId);
            Log.d("talvalin", "orderId: " + orderId);
            
            // A productId that was never registered ends here without a report.
            Product product = products.get(productId);
            if (product == null) return;
            
            Log.d("talvalin", "product: " + product.toString());
            
            ProductAction productAction = new ProductAction(ProductAction.ACTION_PURCHASE).setTransactionId(orderId);
            
            HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder().setCategory("inapps").setAction("Purchase").addProduct(product).setProductAction(productAction);
            t.send(eventBuilder.build());
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    public static void registerEcommerceProduct(String data)
    {
        try {
            JSONObject jo = new JSONObject(data);
            String productId = jo.getString("productId");
            
            // Prices are given in micro-units: 990000 becomes 0.99, and a missing field gives 0.0.
            double price = jo.optDouble("price_amount_micros", 0.0) / 1000.0 / 1000.0;            
            
            Product product = new Product();
            product.setName(productId);
            product.setPrice(price);
            
            if (products == null)
                products = new HashMap<String, Product>();
            
            // A second registration of the same productId replaces the earlier entry.
            products.put(productId, product);
            
        } catch (JSONException e){
            e.printStackTrace();
        }
    }
}
