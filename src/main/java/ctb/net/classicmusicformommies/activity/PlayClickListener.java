package ctb.net.classicmusicformommies.activity;

import android.view.View;

import ctb.iab.models.Track;

/**
 * Button of the album info dialog: closes it and plays, the current track or else the first.
 * While a track plays it goes on.
 */
final class PlayClickListener implements View.OnClickListener {
	final ClassicMusicActivity activity;

	PlayClickListener(final ClassicMusicActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.dismissDialog();
		Track track = activity.currentTrack;
		if (track == null && activity.tracks != null && !activity.tracks.isEmpty()) {
			track = activity.tracks.get(0);
		}
		if (track != null && activity.currentMode != 111 && activity.currentMode != 115) {
			activity.onTrackChanged(track);
		}
	}
}
