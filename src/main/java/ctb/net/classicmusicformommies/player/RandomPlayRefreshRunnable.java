/*
 * Posted to the UI thread by RandomPlayClickListener to redraw the track list after a track is
 * chosen.
 */
package ctb.net.classicmusicformommies.player;

class RandomPlayRefreshRunnable implements Runnable {

	final RandomPlayClickListener owner;
	
	@Override
	public void run() {
		owner.owner.trackAdapter.notifyDataSetChanged();			
	}
	
	RandomPlayRefreshRunnable(RandomPlayClickListener r) {
		owner = r;
	}

}
