/*
 * Observer contract for a view that starts a download request and shows its progress.
 */
package download.model;

import app.model.Observer;
import objects.ProgressInfo;

public interface DownloadView extends Observer{

	
	public void startDownload(DownloadRequest request);
	
	public void updateProgress(ProgressInfo progress);
}
