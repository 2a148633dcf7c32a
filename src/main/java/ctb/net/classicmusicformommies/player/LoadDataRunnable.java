/*
 * When run, asks the owner screen's activity to show its progress dialog for the
 * LoadStep.GET_DATA_FROM_DB step.
 */
package ctb.net.classicmusicformommies.player;

import ctb.net.classicmusicformommies.activity.LoadStep;

class LoadDataRunnable implements Runnable {
	
	final MusicPlayerScreen owner;	
	/*
	 * (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		owner.activity.showProgressDialog(LoadStep.GET_DATA_FROM_DB);
	}
	
	LoadDataRunnable(MusicPlayerScreen m) {
		owner = m;
	}

}
