/*
 * Ends a billing setup: clears the busy flag of the manager behind its SetupRunnable, then
 * forwards the setup result.
 */
package ctb.a.a.report;

import ctb.iab.billing.PurchaseListener;
import ctb.iab.billing.Result;

class SetupListener implements PurchaseListener {

	final SetupRunnable owner;
	private final PurchaseListener listener;

	SetupListener(SetupRunnable owner, PurchaseListener listener) {
		this.owner = owner;
		this.listener = listener;
	}

	@Override
	public void onSetupFinished(Result result) {
		owner.owner.busy = false;
		listener.onSetupFinished(result);
	}
}
