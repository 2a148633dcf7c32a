/*
 * Click handler that only dismisses the clicked dialog; the button index is ignored, so any button
 * closes it.
 */
package ctb.net.classicmusicformommies.activity;

import android.content.DialogInterface;

/**
 * Close button of the error and in-app alerts.
 */
final class DismissDialogListener implements DialogInterface.OnClickListener {
	final ClassicMusicActivity activity;

	DismissDialogListener(final ClassicMusicActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
