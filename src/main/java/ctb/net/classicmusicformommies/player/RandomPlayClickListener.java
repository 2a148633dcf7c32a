/*
 * On click, replays the current track, or picks a random one from the activity's tracks when none
 * is set, then makes it current, refreshes and scrolls the list and calls onTrackChanged.
 */
package ctb.net.classicmusicformommies.player;

import android.view.View;

import java.util.Random;

import ctb.iab.models.Track;

class RandomPlayClickListener implements View.OnClickListener{

	final MusicPlayerScreen owner;
	
	RandomPlayClickListener(MusicPlayerScreen k) {
		owner = k;
	}
	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
				
		Track track = owner.activity.getCurrentTrack();
		
		// A random track is picked only when there is no current track; the emptiness check keeps
		// nextInt from getting 0, which throws.
		if(track == null && owner.activity.tracks != null && !owner.activity.tracks.isEmpty()) {
			Random r = new Random();
			track = owner.activity.tracks.get(r.nextInt(owner.activity.tracks.size()));						
		}		
		if(track != null) {
			owner.activity.setCurrentTrack(track);
			if(owner.trackAdapter != null) {			
				owner.activity.runOnUiThread(new RandomPlayRefreshRunnable(this));
			}			
			owner.scrollTo(false,track.getTrackName(), owner.activity.tracks.indexOf(track));			
			owner.activity.onTrackChanged(track);	
		}		
	}
	
	
}
