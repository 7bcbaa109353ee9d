// Stand-in for Google Analytics' ecommerce ProductAction (the SDK is not served here): what was
// done with products, e.g. a purchase.
package com.google.android.gms.analytics.ecommerce;

public class ProductAction
{
    public static final String ACTION_PURCHASE = "purchase";

    public final String action;
    public String transactionId;

    public ProductAction(String action)
    {
        this.action = action;
    }

    public ProductAction setTransactionId(String transactionId)
    {
        this.transactionId = transactionId;
        return this;
    }
}
