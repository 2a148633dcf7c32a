package ctb.net.classicmusicformommies.player;

import android.view.View;

import ctb.net.classicmusicformommies.R;

/**
 * Toggles the fade-out check box on and off. 
 */
class FadeOutToggleListener implements View.OnClickListener{
	
	final MusicPlayerScreen owner;
	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Flag and check-box image are flipped together, so after each click the drawable matches
		// isFadeOut.
		if (owner.activity.isFadeOut) {
			owner.activity.isFadeOut = false;
			owner.fadeOutCheck.setImageResource(R.drawable.btn_check_empty);
		}
		else {
			owner.activity.isFadeOut = true;
			owner.fadeOutCheck.setImageResource(R.drawable.btn_check_full);
		}			
	}

	FadeOutToggleListener(MusicPlayerScreen m) {
		owner = m;
	}
}
