/*
 * Clears the manager's busy flag when an inventory query ends, then forwards the result.
 */
package ctb.a.a.report;

import ctb.sdk.core.iab.billing.InventoryQueryListener;

import java.util.List;

class InventoryListenerWrapper implements InventoryQueryListener {

	final BillingManager owner;
	private final InventoryQueryListener listener;

	InventoryListenerWrapper(BillingManager owner, InventoryQueryListener listener) {
		this.owner = owner;
		this.listener = listener;
	}

	@Override
	public void onQueryInventoryFinished(List purchases, List skuDetails) {
		// Cleared before forwarding, so work the listener starts can set it again without being
		// overwritten.
		owner.busy = false;
		listener.onQueryInventoryFinished(purchases, skuDetails);
	}
}
