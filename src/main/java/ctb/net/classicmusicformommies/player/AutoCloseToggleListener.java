/*
 * Flips the activity's finishOnStop flag on each click and swaps the owner's autoCloseCheck image
 * to match, so the check box always shows the flag's new value.
 */
package ctb.net.classicmusicformommies.player;

import android.view.View;

import ctb.net.classicmusicformommies.R;

/**
 * Toggles the finish-on-stop check box on and off. 
 */
class AutoCloseToggleListener implements View.OnClickListener{
	
	/**
	 * Screen whose activity holds the flag and whose autoCloseCheck view is redrawn.
	 */
	final MusicPlayerScreen owner;
	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		if (owner.activity.finishOnStop) {
			owner.activity.finishOnStop = false;
			owner.autoCloseCheck.setImageResource(R.drawable.btn_check_empty);
		}
		else {
			owner.activity.finishOnStop = true;
			owner.autoCloseCheck.setImageResource(R.drawable.btn_check_full);
		}			
	}

	AutoCloseToggleListener(MusicPlayerScreen m) {
		owner = m;
	}
}
