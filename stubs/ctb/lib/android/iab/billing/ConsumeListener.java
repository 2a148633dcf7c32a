// Stand-in for the outside in-app billing library (no registry serves it):
// told when consuming purchases has finished; results.get(i) belongs to purchases.get(i).
package ctb.lib.android.iab.billing;

import java.util.List;

public interface ConsumeListener {

	void onConsumeFinished(List purchases, List results);
}
