/*
 * Track reference that adds a playback position and a duration to IdLabel's pair. The author id is
 * passed as IdLabel's number and the track's string id as its label.
 */
package download.model;

import app.model.IdLabel;

public class TrackItem extends IdLabel {

	private long duration;
	private long position;

	/**
	 * Starts the position at 0, and the duration stays 0 until setDuration is called.
	 */
	public TrackItem(String id, int authorId) {
		this(id, 0, authorId);

	}

	public TrackItem(String id, long position, int authorId) {
		super(authorId, id);
		this.position = position;
	}

	public void setPosition(long position) {
		this.position = position;
	}

	public void setDuration(long time) {
		duration = time;

	}

	public long getPosition() {
		return position;
	}

	public long getDuration() {
		return duration;
	}

}
