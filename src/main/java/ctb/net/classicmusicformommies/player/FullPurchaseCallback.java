/*
 * Receives the outcome of the full-access purchase started by PurchaseAllClickListener. On success
 * the returned purchase goes to validatePurchase. On failure the purchase helper is disposed, and
 * for response 7 alone the purchase already held in the billing inventory under the same
 * full-access SKU is validated instead.
 */
package ctb.net.classicmusicformommies.player;

import ctb.iab.Utils;
import ctb.sdk.core.iab.billing.Purchase;
import ctb.sdk.core.iab.billing.PurchaseFinishedListener;
import ctb.iab.billing.Result;

final class FullPurchaseCallback implements PurchaseFinishedListener {
	final PurchaseAllClickListener parent;

	FullPurchaseCallback(final PurchaseAllClickListener parent) {
		this.parent = parent;
	}

	@Override
	public void onPurchaseFinished(final Result result, final Purchase purchase) {
		if (result.isFailure()) {
			Utils.logWarning(getClass(), "purchase FULL failure");
			parent.controller.purchaseHelper.dispose();
			// 7: the item is already owned
			if (result.getResponse() == 7) {
				// The SKU string must match the one PurchaseAllClickListener buys, or the
				// inventory lookup finds a different purchase.
				parent.controller
						.validatePurchase(parent.controller.billingInventory
								.getPurchase("classicalmusicformommies.full"));
			}
		} else {
			Utils.logInfo(getClass(),
					"SUCCES run the check task " + purchase.getOrderId()
							+ " SIGNATURE " + purchase.getSignature());
			parent.controller.validatePurchase(purchase);
		}
	}
}
