// Stand-in for the outside in-app billing library (no registry serves it):
// told when a purchase flow has finished.
package ctb.sdk.core.iab.billing;

import ctb.iab.billing.Result;

public interface PurchaseFinishedListener {

	void onPurchaseFinished(Result result, Purchase purchase);
}
