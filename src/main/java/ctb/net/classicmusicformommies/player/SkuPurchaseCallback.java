/*
 * Receives the outcome of buying a single SKU, which is fixed when the callback is made. On
 * success the returned purchase goes to validatePurchase. On failure the purchase helper is
 * disposed, and for response 7 alone the purchase already held in the billing inventory under this
 * SKU is validated instead.
 */
package ctb.net.classicmusicformommies.player;

import ctb.iab.Utils;
import ctb.sdk.core.iab.billing.Purchase;
import ctb.sdk.core.iab.billing.PurchaseFinishedListener;
import ctb.iab.billing.Result;

final class SkuPurchaseCallback implements PurchaseFinishedListener {
	final AlbumGridScreen controller;
	private final String sku;

	SkuPurchaseCallback(final AlbumGridScreen controller, final String sku) {
		this.controller = controller;
		this.sku = sku;
	}

	@Override
	public void onPurchaseFinished(final Result result, final Purchase purchase) {
		if (result.isFailure()) {
			Utils.logWarning(getClass(), "FAILURE " + result.getMessage());
			controller.purchaseHelper.dispose();
			// 7: the item is already owned
			if (result.getResponse() == 7) {
				controller.validatePurchase(controller.billingInventory
						.getPurchase(sku));
			}
		} else {
			Utils.logInfo(getClass(),
					"SUCCES run the check task " + purchase.getOrderId()
							+ " SIGNATURE " + purchase.getSignature());
			controller.validatePurchase(purchase);
		}
	}
}
