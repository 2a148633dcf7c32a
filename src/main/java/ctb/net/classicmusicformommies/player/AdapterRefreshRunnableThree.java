package ctb.net.classicmusicformommies.player;

/**
 * Same adapter refresh as the other runnables, run on the UI thread.
 */
class AdapterRefreshRunnableThree implements Runnable{
	
	final MusicPlayerScreen owner;

	@Override
	public void run() {
		owner.trackAdapter.notifyDataSetChanged();
	}
	
	AdapterRefreshRunnableThree(MusicPlayerScreen m) {
		owner = m;
	}
}
