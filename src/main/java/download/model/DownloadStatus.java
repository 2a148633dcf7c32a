package download.model;

/**
 * Outcome of a download, carried by DownloadRequest.
 */
public enum DownloadStatus {
	
	DOWNLOADED,//downloadovano
	ALLREADY_DOWNLOADED,//prethodno downloadovano
	NOT_DOWNLOADED;//nije downlodovano
}
