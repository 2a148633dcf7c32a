package ctb.net.classicmusicformommies.player;

import android.view.View;

final class TimerPlusClickListener implements View.OnClickListener {
	final MusicPlayerScreen player;

	TimerPlusClickListener(final MusicPlayerScreen player) {
		this.player = player;
	}

	@Override
	public void onClick(final View v) {
		// timerMinutes never goes above 99. addTimerMinute runs only when the count actually goes
		// up.
		if (player.timerMinutes >= 0) {
			if (player.timerMinutes < 99) {
				player.activity.addTimerMinute();
				player.timerMinutes++;
			}
		}

	}
}
