/*
 * Runnable that, when run, asks the grid controller's activity to show its progress dialog at the
 * GET_DATA_FROM_DB load step.
 */
package ctb.net.classicmusicformommies.player;

import ctb.net.classicmusicformommies.activity.LoadStep;

final class DataLoadRunnable implements Runnable {
	final AlbumGridScreen controller;
	DataLoadRunnable(final AlbumGridScreen controller) {
		this.controller = controller;
	}
	@Override
	public void run() {
		controller.activity.showProgressDialog(LoadStep.GET_DATA_FROM_DB);				
	}
}
