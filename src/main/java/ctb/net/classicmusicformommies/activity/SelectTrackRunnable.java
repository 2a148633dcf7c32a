package ctb.net.classicmusicformommies.activity;

import java.io.IOException;

import ctb.iab.Utils;
import ctb.iab.models.Track;
import ctb.net.classicmusicformommies.player.MusicPlayerScreen;
import objects.TaskArgs;

/**
 * Starts a track in the service (111) from its file, then sets the mode and marks it current;
 * the player's favourite button follows the new track.
 */
final class SelectTrackRunnable implements Runnable {
	final ClassicMusicActivity activity;
	private final Track track;

	SelectTrackRunnable(final ClassicMusicActivity activity, final Track track) {
		this.activity = activity;
		this.track = track;
	}

	@Override
	public void run() {
		try {
			TaskArgs args = new TaskArgs(111);
			args.setTrack(track);
			args.setUrl(activity.getTrackFilePath(track));
			activity.sendMessage(args);
			activity.setCurrentMode(111);
			activity.markCurrentTrack(track);
			if (activity.currentView instanceof MusicPlayerScreen) {
				((MusicPlayerScreen) activity.currentView).setFavoriteState(track.favorite);
			}
		} catch (IOException e) {
			Utils.logError(getClass(), e, "selectTrack");
			activity.onStatusMessage(e.getMessage());
		}
	}
}
