// Stand-in for the outside in-app billing library (no registry serves it):
// told when the billing set-up has finished.
package ctb.iab.billing;

public interface PurchaseListener {

	void onSetupFinished(Result result);
}
