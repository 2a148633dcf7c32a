/*
 * On every layout pass while timerPanelHidden is false, moves the timer layout back to
 * screenHeight, so a relayout cannot undo the closed position; once togglePanel has opened the
 * panel, layout passes leave it in place.
 */
package ctb.net.classicmusicformommies.player;

import android.view.View;

import ctb.iab.Utils;
import ctb.net.classicmusicformommies.activity.ClassicMusicActivity;

final class TimerLayoutChangeListener implements View.OnLayoutChangeListener {
	final MusicPlayerScreen player;
	TimerLayoutChangeListener(final MusicPlayerScreen player) {
		this.player = player;
	}
	@Override
	public void onLayoutChange(View v, int left, int top, int right,
			int bottom, int oldLeft, int oldTop, int oldRight,
			int oldBottom) {
		Utils.logWarning(getClass(), "On LayoutChanged");
		if (!player.timerPanelHidden) {
			v.setY(ClassicMusicActivity.screenHeight);
		}
	
		
	}
}
