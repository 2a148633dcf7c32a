/*
 * Handles the outcome of consuming purchases. The purchases and results lists are read in parallel
 * by index: each successful result removes that purchase's SKU from the controller's billing
 * inventory, and each failed one disposes the purchase helper.
 */
package ctb.net.classicmusicformommies.player;

import java.util.List;

import ctb.iab.Utils;
import ctb.lib.android.iab.billing.ConsumeListener;
import ctb.sdk.core.iab.billing.Purchase;
import ctb.iab.billing.Result;

final class ConsumeCallback implements ConsumeListener {
	final AlbumGridScreen controller;

	ConsumeCallback(final AlbumGridScreen controller) {
		this.controller = controller;
	}

	@Override
	public void onConsumeFinished(final List purchases, final List results) {
		// The loop runs over results, so purchases must hold at least as many entries, with
		// purchases.get(i) being the one that results.get(i) reports on.
		for (int i = 0; i < results.size(); i++) {
			if (((Result) results.get(i)).isSuccess()) {
				Utils.logInfo(getClass(),
						"Consume succes "
								+ ((Purchase) purchases.get(i)).getSku());
				controller.billingInventory
						.removePurchase(((Purchase) purchases.get(i))
								.getSku());
			} else {
				controller.purchaseHelper.dispose();
			}
		}
	}
}
