package ctb.net.classicmusicformommies.activity;

import ctb.iab.billing.Inventory;
import ctb.iab.billing.InventoryListener;
import ctb.iab.billing.Result;

/**
 * The inventory arrived: it is kept, even when the query failed and it is null, and the current
 * screen is shown.
 */
final class ProductRequestListener implements InventoryListener {
	final ClassicMusicActivity activity;

	ProductRequestListener(final ClassicMusicActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onInventoryFinished(Result result, Inventory inv) {
		activity.inventory = result.isSuccess() ? inv : null;
		activity.navigateTo(activity.viewState);
	}
}
