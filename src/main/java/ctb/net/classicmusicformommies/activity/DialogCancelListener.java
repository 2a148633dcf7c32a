package ctb.net.classicmusicformommies.activity;

import android.content.DialogInterface;

/**
 * The progress dialog was cancelled: the running task, if any, is cancelled too.
 */
final class DialogCancelListener implements DialogInterface.OnCancelListener {
	final ClassicMusicActivity activity;

	DialogCancelListener(final ClassicMusicActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (activity.taskHandle != null) {
			activity.taskHandle.cancelTask(true);
		}
	}
}
