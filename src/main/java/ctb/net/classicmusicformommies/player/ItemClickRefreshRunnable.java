/*
 * Posted to the UI thread by ItemClickListener to redraw the track list after the current track
 * changes.
 */
package ctb.net.classicmusicformommies.player;

class ItemClickRefreshRunnable implements Runnable {

	final ItemClickListener owner;
	
	@Override
	public void run() {
		owner.owner.trackAdapter.notifyDataSetChanged();		
	}
	
	ItemClickRefreshRunnable(ItemClickListener f) {
		owner = f;
	}
}
