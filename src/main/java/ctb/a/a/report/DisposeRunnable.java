package ctb.a.a.report;

class DisposeRunnable implements Runnable {

	final BillingManager owner;

	DisposeRunnable(BillingManager owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		// Wait until no other billing operation is running
		while (owner.busy);

		if (owner.helper != null) {
			if (owner.helper.isSetupDone()) {
				owner.helper.dispose();
			}
			owner.helper = null;
			BillingManager.instance = null;
		}
	}
}
