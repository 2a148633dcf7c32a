/*
 * Click handler bound to one album that passes that album to AlbumGridScreen.onItemClick when its
 * view is tapped.
 */
package ctb.net.classicmusicformommies.player;

import android.view.View;

import ctb.iab.models.Author;

final class AlbumClickListener implements View.OnClickListener {
	final AlbumGridScreen controller;
	private final Author album;

	AlbumClickListener(final AlbumGridScreen controller, final Author item) {
		this.controller = controller;
		album = item;
	}

	@Override
	public void onClick(View v) {
		controller.onItemClick(album);
	}

}
