/*
 * Handles a tap on a track list row: takes the track at that position from the activity's tracks,
 * makes it current, refreshes the list on the UI thread, scrolls to it and asks the activity to
 * select it.
 */
package ctb.net.classicmusicformommies.player;

import android.view.View;
import android.widget.AdapterView;

import ctb.iab.models.Track;

class ItemClickListener implements AdapterView.OnItemClickListener{
	
	final MusicPlayerScreen owner;
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Track track = owner.activity.tracks.get(position);
		owner.activity.setCurrentTrack(track);
		if(owner.trackAdapter != null) {			
			owner.activity.runOnUiThread(new ItemClickRefreshRunnable(this));
		}
		owner.scrollTo(false,track.getTrackName(), position);			
		owner.activity.selectTrack(track);	
	}
	
	ItemClickListener(MusicPlayerScreen m) {
		owner = m;
	}
}
