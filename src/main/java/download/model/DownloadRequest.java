/*
 * Describes one track download: the track plus either a DownloadStatus or an ErrorCode, depending
 * on which constructor is used. Raw bytes can be attached later through setData.
 */
package download.model;

import archive.ErrorCode;

public class DownloadRequest {

	private TrackItem track;

	private byte[] data;

	private DownloadStatus status;
	
	private ErrorCode error;

	public DownloadRequest(TrackItem track, DownloadStatus status) {
		this.track = track;
		this.status = status;
	}
	
	/**
	 * Leaves status null, while the other constructor leaves error null, so readers must check
	 * which one is set.
	 */
	public DownloadRequest(TrackItem track,ErrorCode error){
		this.track= track;
		this.error=error;
	}

	public ErrorCode getError() {
		return error;
	}

	public void setError(ErrorCode error) {
		this.error = error;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public TrackItem getTrack() {
		return track;
	}

	public byte[] getData() {
		return data;
	}

	public DownloadStatus getStatus() {
		return status;
	}

}
