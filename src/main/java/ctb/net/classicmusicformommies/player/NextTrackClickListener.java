/*
 * Moves to the next track through skipTrack, which wraps from the last row to the first; nothing
 * happens while no track is current.
 */
package ctb.net.classicmusicformommies.player;

import android.view.View;

import ctb.iab.models.Track;

final class NextTrackClickListener implements View.OnClickListener {
	final MusicPlayerScreen player;

	NextTrackClickListener(final MusicPlayerScreen player) {
		this.player = player;
	}

	@Override
	public void onClick(View v) {
		Track toSkip = player.activity.getCurrentTrack();
		if (toSkip != null) {
			player.skipTrack(toSkip, true);
		}
	}
}
