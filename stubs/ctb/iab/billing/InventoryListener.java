// Stand-in for the outside in-app billing library (no registry serves it):
// told when an inventory query has finished.
package ctb.iab.billing;

public interface InventoryListener {

	void onInventoryFinished(Result result, Inventory inventory);
}
