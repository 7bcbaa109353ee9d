/*
 * Keeps purchase listeners in registration order and passes each purchase's product id, price,
 * currency code and transaction id to every one of them, on the caller's thread. A listener
 * registered twice is notified twice.
 */
package sg;

import java.util.ArrayList;

// inapp
public class CoreHub {
	public interface InappListener {
		public void onInappPurchased(String productId, double price,
				String currencyCode, String purchaseTransactionId);
	}

	private static ArrayList<InappListener> inappListeners = new ArrayList<CoreHub.InappListener>();

	public static void reg(InappListener inappListener) {
		inappListeners.add(inappListener);
	}

	public static void broadcastInappPurchased(String productId, double price,
			String currencyCode, String purchaseTransactionId) {
		for (InappListener inappListener : inappListeners) {
			inappListener.onInappPurchased(productId, price, currencyCode,
					purchaseTransactionId);
		}
	}
}
