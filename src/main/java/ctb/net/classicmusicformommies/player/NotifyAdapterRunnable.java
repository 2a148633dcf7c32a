/*
 * When run, tells the owner screen's trackAdapter its data changed so the list redraws;
 * trackAdapter must be non-null.
 */
package ctb.net.classicmusicformommies.player;

class NotifyAdapterRunnable implements Runnable {
	
	final MusicPlayerScreen owner;
	/*
	 * (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		owner.trackAdapter.notifyDataSetChanged();
	}
	
	NotifyAdapterRunnable(MusicPlayerScreen o) {
		owner = o;
	}

}
