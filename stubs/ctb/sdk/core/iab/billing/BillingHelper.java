// Stand-in for the outside in-app billing library (no registry serves it). It talks to no
// billing service and answers "unpaid": set-up succeeds, queries find no purchase, and a
// purchase flow fails. Every call answers its listener at once, on the calling thread,
// before it returns (the app busy-waits on the main thread until its listener is called).
// Only tests may mark items owned, through setOwnedForTest / clearOwnedForTest.
package ctb.sdk.core.iab.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ctb.iab.billing.Inventory;
import ctb.iab.billing.InventoryListener;
import ctb.iab.billing.PurchaseListener;
import ctb.iab.billing.Result;

public class BillingHelper {

	public static final int RESPONSE_OK = 0;
	public static final int RESPONSE_BILLING_UNAVAILABLE = 3;
	public static final int RESPONSE_ITEM_ALREADY_OWNED = 7;

	/** Items a test has marked owned, by SKU. Empty unless a test fills it. */
	private static final Map<String, Purchase> ownedForTest = new LinkedHashMap<String, Purchase>();

	private boolean debugLogging;
	private boolean setupDone;

	public BillingHelper(Context context, String publicKey) {
	}

	/** For tests only: marks the purchase's SKU as owned, for every helper. */
	public static void setOwnedForTest(Purchase purchase) {
		synchronized (ownedForTest) {
			ownedForTest.put(purchase.getSku(), purchase);
		}
	}

	/** For tests only: forgets every item marked owned. */
	public static void clearOwnedForTest() {
		synchronized (ownedForTest) {
			ownedForTest.clear();
		}
	}

	private static List<Purchase> ownedPurchases() {
		synchronized (ownedForTest) {
			return new ArrayList<Purchase>(ownedForTest.values());
		}
	}

	private static boolean isOwned(String sku) {
		synchronized (ownedForTest) {
			return ownedForTest.containsKey(sku);
		}
	}

	public void enableDebugLogging(boolean enable) {
		debugLogging = enable;
	}

	/** Debug lines go to standard output; nothing is logged unless enabled. */
	private void log(String message) {
		if (debugLogging) {
			System.out.println("BillingHelper: " + message);
		}
	}

	public void startSetup(PurchaseListener listener) {
		setupDone = true;
		log("setup: no billing service, answering as unpaid");
		if (listener != null) {
			listener.onSetupFinished(new Result(RESPONSE_OK, "Setup successful."));
		}
	}

	public boolean isSetupDone() {
		return setupDone;
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			PurchaseFinishedListener listener) {
		Result result;
		if (isOwned(sku)) {
			result = new Result(RESPONSE_ITEM_ALREADY_OWNED, "Item Already Owned");
		} else {
			result = new Result(RESPONSE_BILLING_UNAVAILABLE, "Billing unavailable");
		}
		log("purchase " + sku + ": " + result);
		if (listener != null) {
			listener.onPurchaseFinished(result, null);
		}
	}

	public void queryInventoryAsync(List<String> moreSkus, InventoryQueryListener listener) {
		log("query inventory");
		if (listener != null) {
			listener.onQueryInventoryFinished(ownedPurchases(), new ArrayList<Object>());
		}
	}

	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
			InventoryListener listener) {
		Inventory inventory = new Inventory();
		List<Purchase> owned = ownedPurchases();
		for (int i = 0; i < owned.size(); i++) {
			inventory.addPurchase(owned.get(i));
		}
		log("query inventory, " + owned.size() + " owned");
		if (listener != null) {
			listener.onInventoryFinished(new Result(RESPONSE_OK, "Inventory refresh successful."),
					inventory);
		}
	}

	/** No purchase flow is ever started, so no activity result belongs to this helper. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void unbind() {
		log("unbind");
	}

	public void dispose() {
		setupDone = false;
		log("dispose");
	}
}
