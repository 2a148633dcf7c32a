/*
 * Holds one shared billing manager built around a BillingHelper and a busy flag. Setup and
 * disposal run later on a Handler and wait for busy to clear. Purchases and queries set busy and
 * give the helper wrapper listeners, which clear it before calling the caller's listener.
 */
package ctb.a.a.report;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import ctb.iab.Utils;
import ctb.sdk.core.iab.billing.BillingHelper;
import ctb.iab.billing.InventoryListener;
import ctb.sdk.core.iab.billing.InventoryQueryListener;
import ctb.sdk.core.iab.billing.PurchaseFinishedListener;
import ctb.iab.billing.PurchaseListener;

import java.util.List;

public class BillingManager {

	static BillingManager instance;
	BillingHelper helper;
	Context context;
	String publicKey;
	/**
	 * Set while a billing operation is in flight. Cleared by the wrapper callbacks and endSession,
	 * and awaited by the posted setup and dispose tasks.
	 */
	boolean busy;

	private BillingManager(Context context, String publicKey) {
		this.context = context;
		this.publicKey = publicKey;
	}

	/**
	 * The arguments matter only on the first call, or after disposal has cleared the instance.
	 * Otherwise the existing manager is returned unchanged.
	 */
	public static BillingManager getInstance(Context context, String publicKey) {
		if (instance == null) {
			instance = new BillingManager(context, publicKey);
		}
		return instance;
	}

	public boolean isBusy() {
		return busy;
	}

	public void dispose() {
		Handler handler = new Handler();
		handler.post(new DisposeRunnable(this));
	}

	public void purchase(Activity activity, String sku, PurchaseFinishedListener listener, String payload) {
		if (helper != null) {
			busy = true;
			helper.launchPurchaseFlow(activity, sku, 1001,
					new PurchaseListenerWrapper(this, listener));
		}
	}

	public void setup(PurchaseListener listener) {
		Utils.logInfo(getClass(),"IAB HELPER IS NULL " + (helper == null));
		// An idle helper is torn down first. The dispose task is posted before the setup task on
		// the same Handler, so it runs first.
		if (helper != null && !busy) {
			dispose();
		}
		Handler handler = new Handler();
		handler.post(new SetupRunnable(this, listener));
	}

	public void queryInventory(List<String> moreSkus,
			InventoryQueryListener queryListener) {
		busy = true;
		helper.queryInventoryAsync(moreSkus, new InventoryListenerWrapper(this, queryListener));
	}

	public void queryDetails(boolean querySkuDetails, List<String> moreSkus,
			InventoryListener inventoryListener) {
		busy = true;
		if (helper != null) {
			helper.queryInventoryAsync(querySkuDetails, moreSkus,
					new InventoryFinishedWrapper(this, inventoryListener));
		}
	}

	public boolean handleActivityResult(int requestCode, int resultCode,
			Intent data) {
		busy = true;
		return helper != null ? helper.handleActivityResult(requestCode, resultCode, data) : false;
	}

	public void endSession() {
		if (helper != null) {
			helper.unbind();
			busy = false;
		}
	}
}
