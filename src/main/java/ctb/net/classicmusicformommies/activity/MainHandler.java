package ctb.net.classicmusicformommies.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import ctb.net.classicmusicformommies.player.MusicPlayerScreen;

/**
 * Replies from MusicService, dispatched on the what codes the service sends.
 */
@SuppressLint("HandlerLeak")
final class MainHandler extends Handler {
	final ClassicMusicActivity activity;

	MainHandler(final ClassicMusicActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 120:
			activity.restoreDuration(msg.getData());
			break;
		case 121:
			activity.restorePlaybackState(msg.getData());
			break;
		case 125:
			activity.updateTimerText(msg.getData().getLong("timerTime"));
			break;
		case 126:
			activity.onTimerTick();
			break;
		case 127:
			activity.onPlaybackFinished();
			break;
		case 118:
			// The track ended: playback goes on with the next one, as the next button does.
			if (activity.currentView instanceof MusicPlayerScreen
					&& activity.currentTrack != null) {
				((MusicPlayerScreen) activity.currentView).skipTrack(
						activity.currentTrack, true);
			}
			break;
		default:
			super.handleMessage(msg);
		}
	}
}
