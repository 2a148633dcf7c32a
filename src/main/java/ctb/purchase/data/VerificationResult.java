/*
 * Collects per-purchase result JSON strings and the SKUs of failed purchases in two lists filled
 * by addResult and addError.
 */
package ctb.purchase.data;

import java.util.ArrayList;

public class VerificationResult {
    private ArrayList results;
    private ArrayList errors;

    public VerificationResult() {
        results = new ArrayList();
        errors  = new ArrayList();
    }

    /**
     * Returns the live list, so callers see later additions.
     */
    public ArrayList getResults() {
        return results;
    }

	public void addResult(String result) {
		results.add(result);
	}

	public void addError(String error) {
		errors.add(error);
	}
}
