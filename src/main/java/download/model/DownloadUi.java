/*
 * Observer that DownloadTask feeds with progress steps and the final result on the UI thread.
 */
package download.model;

import app.model.Observer;
import objects.ProgressInfo;

public interface DownloadUi extends Observer{

	public void showResult(DownloadResult result);

	public void showProgress(ProgressInfo progress);
}
