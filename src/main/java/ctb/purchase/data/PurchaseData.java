/*
 * Carries one purchase's raw data string, signature, public key and SKU; getData feeds the
 * per-purchase result JSON, and toJsonString builds the payload that is encrypted and posted.
 */
package ctb.purchase.data;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseData {
	private String data;
	private String signature;
	private String sku;
	private String publicKey;
	
	public PurchaseData(String data, String signature, String publicKey, String sku) {
		this.data = data;
		this.signature = signature;
		this.publicKey = publicKey;
		this.sku = sku;
	}
	
	public String getData() {
		return data;
	}
	
	public String getSku() {
		return sku;
	}

	/**
	 * Writes the keys "public_key", "data", "signature" and "sku"; a null field is left out
	 * because JSONObject.put with null removes the key.
	 */
	public String toJsonString() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("public_key", publicKey);
		json.put("data", data);
		json.put("signature", signature);
		json.put("sku", sku);
		return json.toString();
	}
}
