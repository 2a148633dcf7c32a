package ctb.net.classicmusicformommies.activity;

import android.content.DialogInterface;

/**
 * Close button of the in-app alert.
 */
final class ConfirmDialogListener implements DialogInterface.OnClickListener {
	final ClassicMusicActivity activity;

	ConfirmDialogListener(final ClassicMusicActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
