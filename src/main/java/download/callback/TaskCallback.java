package download.callback;

import java.util.ArrayList;

/**
 * Callback contract that receives a ready list of items and a completion signal.
 */
public interface TaskCallback {

	public void onListReady(ArrayList items);
	
	public void onFinished();
}
