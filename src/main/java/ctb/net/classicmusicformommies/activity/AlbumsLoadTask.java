package ctb.net.classicmusicformommies.activity;

import android.os.AsyncTask;

/**
 * Back on the player: the albums screen opens and the spinner closes.
 */
final class AlbumsLoadTask extends AsyncTask {
	final ClassicMusicActivity activity;

	AlbumsLoadTask(final ClassicMusicActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Object doInBackground(Object... params) {
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		activity.startView(Screen.ALBUMS_SCREEN, true);
		activity.hideProgressDialog();
	}
}
