package ctb.net.classicmusicformommies.player;

import android.view.View;

import ctb.iab.Utils;
import ctb.net.classicmusicformommies.R;

final class TimerStartClickListener implements View.OnClickListener {
	final MusicPlayerScreen player;

	TimerStartClickListener(final MusicPlayerScreen player) {
		this.player = player;
	}

	@Override
	public void onClick(final View v) {
		// With isTimerRunning set, a press stops the timer and clears the text. Otherwise a start is
		// sent only when the shown time is not 00:00.
		if (player.activity.isTimerRunning) {
			player.activity.onTimerStopped();
			player.activity.titleView.setText("00:00");
		} else {
			if (!player.activity.titleView.getText().toString()
					.equalsIgnoreCase("00:00")) {
				player.activity.sendStartTimer(Utils
						.parseMinutes(player.activity
								.titleView.getText().toString()), 1000L);
				player.timerStartButton
						.setBackgroundResource(R.drawable.btn_stop_timer);
				// Lowers the panel after a start, which only happens when a start was sent.
				player.togglePanel();
			}
		}

	}
}
