package ctb.net.classicmusicformommies.activity;

import android.view.View;

/**
 * Button of the timer dialog: stops the timer and closes the dialog.
 */
final class ResetClickListener implements View.OnClickListener {
	final ClassicMusicActivity activity;

	ResetClickListener(final ClassicMusicActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onTimerStopped();
		activity.dismissDialog();
	}
}
