/*
 * Click handler bound to one album that starts its playback through AlbumGridScreen.playAlbum; the
 * clicked view itself is ignored.
 */
package ctb.net.classicmusicformommies.player;

import android.view.View;

import ctb.iab.models.Author;

final class AlbumPlayClickListener implements View.OnClickListener {
	final AlbumGridScreen controller;
	private final Author album;
	AlbumPlayClickListener(final AlbumGridScreen controller, final Author album) {
		this.controller = controller;
		this.album = album;
	}
	
	@Override
	public void onClick(View v) {
		controller.playAlbum(album);				
	}
}
