package ctb.net.classicmusicformommies.activity;

import android.os.AsyncTask;

/**
 * Back on the albums screen: playback stops and the app closes.
 */
final class ShutdownTask extends AsyncTask {
	final ClassicMusicActivity activity;

	ShutdownTask(final ClassicMusicActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Object doInBackground(Object... params) {
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		activity.stopTrack(activity.currentTrack);
		activity.hideProgressDialog();
		activity.finish();
	}
}
