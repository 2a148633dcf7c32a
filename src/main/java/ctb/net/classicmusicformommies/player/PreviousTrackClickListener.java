/*
 * Moves to the previous track through skipTrack, which stops at the first row with a message;
 * nothing happens while no track is current.
 */
package ctb.net.classicmusicformommies.player;

import android.view.View;

import ctb.iab.models.Track;

final class PreviousTrackClickListener implements View.OnClickListener {
	final MusicPlayerScreen player;

	PreviousTrackClickListener(final MusicPlayerScreen player) {
		this.player = player;
	}

	@Override
	public void onClick(final View arg0) {
		Track toSkip = player.activity.getCurrentTrack();
		if (toSkip != null) {
			player.skipTrack(toSkip, false);
		}
	}
}
