// Stand-in for Google Analytics' HitBuilders (the SDK is not served here): build hits as maps
// of plain keys.
package com.google.android.gms.analytics;

import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds hits as maps with plain keys such as "hitType" and "category", where the SDK uses
 * "&"-prefixed keys; a second product overwrites the first.
 */
public class HitBuilders
{
    public static class ScreenViewBuilder
    {
        public Map<String, String> build()
        {
            Map<String, String> hit = new HashMap<>();
            hit.put("hitType", "screenview");
            return hit;
        }
    }

    public static class EventBuilder
    {
        private final Map<String, String> hit = new HashMap<>();

        public EventBuilder()
        {
            hit.put("hitType", "event");
        }

        public EventBuilder setCategory(String category)
        {
            hit.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action)
        {
            hit.put("action", action);
            return this;
        }

        public EventBuilder addProduct(Product product)
        {
            hit.put("productName", product.name);
            hit.put("productPrice", String.valueOf(product.price));
            return this;
        }

        public EventBuilder setProductAction(ProductAction action)
        {
            hit.put("productAction", action.action);
            hit.put("transactionId", action.transactionId);
            return this;
        }

        public Map<String, String> build()
        {
            return new HashMap<>(hit);
        }
    }
}
