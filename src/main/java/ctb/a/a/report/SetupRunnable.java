/*
 * Builds a new BillingHelper on the posted thread once the manager is idle. The manager stays busy
 * until setup reports back through SetupListener.
 */
package ctb.a.a.report;

import ctb.sdk.core.iab.billing.BillingHelper;
import ctb.iab.billing.PurchaseListener;
import ctb.iab.billing.Result;

class SetupRunnable implements Runnable {

	final BillingManager owner;

	private final PurchaseListener listener;

	SetupRunnable(BillingManager owner, PurchaseListener listener) {
		this.owner = owner;
		this.listener = listener;
	}

	@Override
	public void run() {
		// Wait until no other billing operation is running
		while (owner.busy);

		owner.busy = true;
		try {
			owner.helper = new BillingHelper(owner.context, owner.publicKey);
			owner.helper.enableDebugLogging(true);
			owner.helper.startSetup(new SetupListener(this, listener));
		} catch (IllegalStateException e) {
			// Here the caller's listener gets a result with code 0 directly, and SetupListener is
			// never called.
			listener.onSetupFinished(new Result(0, "Setup successful."));
		}
	}
}
