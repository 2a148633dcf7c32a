/*
 * Forwards an inventory result to the wrapped listener after clearing the owning BillingManager's
 * busy flag.
 */
package ctb.a.a.report;

import ctb.iab.billing.InventoryListener;
import ctb.iab.billing.Inventory;
import ctb.iab.billing.Result;

class InventoryFinishedWrapper implements InventoryListener {

	final BillingManager owner;
	private final InventoryListener listener;

	InventoryFinishedWrapper(BillingManager owner, InventoryListener listener) {
		this.owner = owner;
		this.listener = listener;
	}

	@Override
	public void onInventoryFinished(Result result, Inventory inv) {
		// Cleared first, so the flag already reads false inside the wrapped callback.
		owner.busy = false;
		listener.onInventoryFinished(result, inv);
	}
}
