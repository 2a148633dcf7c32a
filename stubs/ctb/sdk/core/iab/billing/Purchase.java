// Stand-in for the outside in-app billing library (no registry serves it):
// one owned item, as the store would describe it.
package ctb.sdk.core.iab.billing;

public class Purchase {

	private final String sku;
	private final String orderId;
	private final String originalJson;
	private final String signature;

	public Purchase(String sku, String orderId, String originalJson, String signature) {
		this.sku = sku;
		this.orderId = orderId;
		this.originalJson = originalJson;
		this.signature = signature;
	}

	public String getSku() {
		return sku;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}

	@Override
	public String toString() {
		return "Purchase " + sku + " order " + orderId;
	}
}
