package ctb.net.classicmusicformommies.player;

/**
 * Refreshes the track list adapter; meant to run on the UI thread.
 */
class AdapterRefreshRunnableOne implements Runnable{
	
	final MusicPlayerScreen owner;

	@Override
	public void run() {
		owner.trackAdapter.notifyDataSetChanged();
	}
	
	AdapterRefreshRunnableOne(MusicPlayerScreen m) {
		owner = m;
	}
}
