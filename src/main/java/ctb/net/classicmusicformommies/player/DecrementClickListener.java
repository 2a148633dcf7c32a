package ctb.net.classicmusicformommies.player;

import android.view.View;

import ctb.net.classicmusicformommies.activity.ClassicMusicActivity;

/**
 * Timer minute decrement listener. While playing the count
 * must be > 1, otherwise > 0, and in both cases at most 99.
 * If so, notifies the activity and decrements the count.
 */
class DecrementClickListener implements View.OnClickListener{
	
	/**
	 * Counts whole minutes; this listener only lowers it by one per click.
	 */
	final MusicPlayerScreen owner;
	
	@Override
	public void onClick(View v) {
		boolean canTurnOn;			
		ClassicMusicActivity activity = owner.activity;
		
			/*
			 * We enforce a minimum of 1 minute
			 */
		if (activity.isTimerRunning) {			
			canTurnOn  = (owner.timerMinutes > 1 && owner.timerMinutes <= 99);
		}
		else {
			canTurnOn  = (owner.timerMinutes > 0 && owner.timerMinutes <= 99);
		}
		if(canTurnOn) {
			// The activity is told first, while timerMinutes still holds the value from before
			// this click.
			activity.removeTimerMinute();
			owner.timerMinutes--;
		}			
	}
	
	DecrementClickListener(MusicPlayerScreen m) {
		owner = m;
	}

}
