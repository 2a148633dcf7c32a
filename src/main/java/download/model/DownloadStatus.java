package download.model;

/**
 * Outcome of a download, carried by DownloadRequest.
 */
public enum DownloadStatus {
	
	DOWNLOADED,//downloaded
	ALLREADY_DOWNLOADED,//downloaded before
	NOT_DOWNLOADED;//not downloaded
}
