// Stand-in for Facebook's AppEventsLogger (the SDK is not served here): keeps what was logged.
package com.facebook.appevents;

import android.content.Context;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {
    /** What was logged ("purchase 0.99 USD", "activate", "flush"), for the host or a test. */
    public static final List<String> LOG = new ArrayList<>();

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logPurchase(BigDecimal amount, Currency currency) {
        LOG.add("purchase " + amount.toPlainString() + " " + currency.getCurrencyCode());
    }

    public static void activateApp(Context context) {
        LOG.add("activate");
    }

    /** The SDK flushes its pending events when the activity stops. */
    public static void onContextStop() {
        LOG.add("flush");
    }
}
