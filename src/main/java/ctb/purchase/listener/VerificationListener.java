/*
 * Callback that receives the VerificationResult once every purchase has been checked.
 */
package ctb.purchase.listener;

import ctb.purchase.data.VerificationResult;

public interface VerificationListener {
    public void onVerificationComplete(VerificationResult result);
}
