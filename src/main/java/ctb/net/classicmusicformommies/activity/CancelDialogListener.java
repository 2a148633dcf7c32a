package ctb.net.classicmusicformommies.activity;

import android.content.DialogInterface;

/**
 * Close button of the cannot-connect alert: the app goes on without billing, so the current screen
 * is shown, which after a failed set-up is the first one.
 */
final class CancelDialogListener implements DialogInterface.OnClickListener {
	final ClassicMusicActivity activity;

	CancelDialogListener(final ClassicMusicActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.navigateTo(activity.viewState);
	}
}
