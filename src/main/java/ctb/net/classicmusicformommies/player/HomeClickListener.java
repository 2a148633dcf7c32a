/*
 * Sends a click on its view to the owner activity's onBackPressedAction; it keeps no state of its
 * own.
 */
package ctb.net.classicmusicformommies.player;

import android.view.View;

class HomeClickListener implements View.OnClickListener{

	final MusicPlayerScreen owner;
	
	@Override
	public void onClick(View v) {
		owner.activity.onBackPressedAction();
	}
	
	HomeClickListener(MusicPlayerScreen f) {
		owner = f;
	}
}
