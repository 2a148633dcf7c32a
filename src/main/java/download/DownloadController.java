/*
 * Observer contract for a controller that accepts a DownloadRequest and can be asked for items.
 */
package download;

import app.model.Observer;
import download.model.DownloadRequest;

public interface DownloadController extends Observer{

	public void setRequest(DownloadRequest request);
	public void getItems();
}
