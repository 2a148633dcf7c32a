// Stand-in for the outside in-app billing library (no registry serves it):
// the purchases known to be owned, by SKU.
package ctb.iab.billing;

import java.util.LinkedHashMap;
import java.util.Map;

import ctb.sdk.core.iab.billing.Purchase;

public class Inventory {

	private final Map<String, Purchase> purchases = new LinkedHashMap<String, Purchase>();

	/** Returns the purchase of that SKU, or null when it is not owned. */
	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}

	public void removePurchase(String sku) {
		purchases.remove(sku);
	}

	/** Used by the billing helper to fill the inventory. */
	public void addPurchase(Purchase purchase) {
		if (purchase != null) {
			purchases.put(purchase.getSku(), purchase);
		}
	}
}
