/*
 * Click handler for the timer button that slides the timer panel in or out through togglePanel.
 */
package ctb.net.classicmusicformommies.player;

import android.view.View;

final class PanelToggleClickListener implements View.OnClickListener {
	final MusicPlayerScreen player;

	PanelToggleClickListener(final MusicPlayerScreen player) {
		this.player = player;
	}

	@Override
	public void onClick(View v) {
		player.togglePanel();
	}
}
