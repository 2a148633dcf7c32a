package ctb.net.classicmusicformommies.player;

/**
 * Same adapter refresh as the other runnables, run on the UI thread.
 */
class AdapterRefreshRunnableTwo implements Runnable{
	
	final MusicPlayerScreen owner;

	@Override
	public void run() {
		owner.trackAdapter.notifyDataSetChanged();
	}
	
	AdapterRefreshRunnableTwo(MusicPlayerScreen m) {
		owner = m;
	}
}
