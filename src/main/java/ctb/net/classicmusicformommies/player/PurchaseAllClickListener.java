/*
 * Starts the full-access purchase when tapped. With no billing inventory it shows the
 * CAN_NOT_CONNECT_IAB alert instead. Otherwise it disposes the purchase helper, then starts the
 * purchase flow with FullPurchaseCallback receiving the outcome.
 */
package ctb.net.classicmusicformommies.player;

import android.view.View;

import ctb.iab.Utils;
import ctb.net.classicmusicformommies.activity.StatusCode;

final class PurchaseAllClickListener implements View.OnClickListener {
	final AlbumGridScreen controller;
	PurchaseAllClickListener(final AlbumGridScreen controller) {
		this.controller = controller;
	}
	
	@Override
	public void onClick(View v) {
		Utils.logWarning(getClass(), "openAll onClick ");
		if(controller.billingInventory == null) {
			Utils.logWarning(getClass(), "invetory is null");
			controller.activity.showAlert(StatusCode.CAN_NOT_CONNECT_IAB, null);			
		} else {
			controller.purchaseHelper.dispose();
			// The SKU here must match the one FullPurchaseCallback looks up when it gets response
			// 7.
			controller.purchaseHelper.purchase(
					controller.activity, 
					"classicalmusicformommies.full", 
					new FullPurchaseCallback(this), 
					"DATA");
		}	
	}
}
