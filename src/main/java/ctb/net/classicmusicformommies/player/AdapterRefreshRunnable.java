/*
 * Runnable that tells the player's track adapter its data changed; FavoriteClickListener hands it
 * to runOnUiThread.
 */
package ctb.net.classicmusicformommies.player;

final class AdapterRefreshRunnable implements Runnable {
	final FavoriteClickListener listener;
	AdapterRefreshRunnable(final FavoriteClickListener listener) {
		this.listener = listener;
	}
	@Override
	public void run() {
		listener.player.trackAdapter.notifyDataSetChanged();
	}
}
