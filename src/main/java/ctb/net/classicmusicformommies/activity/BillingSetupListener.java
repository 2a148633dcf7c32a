package ctb.net.classicmusicformommies.activity;

import ctb.iab.billing.PurchaseListener;
import ctb.iab.billing.Result;

/**
 * Billing set-up finished: a working set-up queries the inventory, a failed one shows the
 * cannot-connect alert.
 */
final class BillingSetupListener implements PurchaseListener {
	final ClassicMusicActivity activity;

	BillingSetupListener(final ClassicMusicActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSetupFinished(Result result) {
		if (result.isSuccess()) {
			activity.queryInventory();
		} else {
			activity.showAlert(StatusCode.CAN_NOT_CONNECT_IAB, null);
		}
	}
}
