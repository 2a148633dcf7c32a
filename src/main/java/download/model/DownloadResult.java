/*
 * Immutable outcome of one extraction job: the album id (-1 when DownloadTask got no task) and
 * whether it succeeded.
 */
package download.model;

public class DownloadResult {

	private int albumId;
	private boolean success;

	public DownloadResult(int albumId, boolean success) {
		this.albumId = albumId;
		this.success = success;
	}

	public int getAlbumId() {
		return albumId;
	}

	public boolean isSuccess() {
		return success;
	}
}
