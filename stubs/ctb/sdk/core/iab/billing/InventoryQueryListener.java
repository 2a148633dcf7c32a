// Stand-in for the outside in-app billing library (no registry serves it):
// told when an inventory query has finished, with the owned purchases and the item details.
package ctb.sdk.core.iab.billing;

import java.util.List;

public interface InventoryQueryListener {

	void onQueryInventoryFinished(List purchases, List skuDetails);
}
