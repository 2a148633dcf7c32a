/*
 * Clears the manager's busy flag when a purchase flow ends, then forwards the result and purchase
 * to the caller's listener.
 */
package ctb.a.a.report;

import ctb.sdk.core.iab.billing.PurchaseFinishedListener;
import ctb.sdk.core.iab.billing.Purchase;
import ctb.iab.billing.Result;

class PurchaseListenerWrapper implements PurchaseFinishedListener {

	final BillingManager owner;
	private final PurchaseFinishedListener listener;

	PurchaseListenerWrapper(BillingManager owner, PurchaseFinishedListener listener) {
		this.owner = owner;
		this.listener = listener;
	}

	@Override
	public void onPurchaseFinished(Result result, Purchase info) {
		// Done first, so the manager already reads as idle inside the listener.
		owner.busy = false;
		listener.onPurchaseFinished(result, info);
	}
}
