package ctb.net.classicmusicformommies.player;

import android.view.View;

/**
 * Toggles the current track's favorite state through toggleTrack, then brings the list entry,
 * the favorite button and the empty view in line.
 */
final class FavoriteClickListener implements View.OnClickListener {
	final MusicPlayerScreen player;

	FavoriteClickListener(final MusicPlayerScreen player) {
		this.player = player;
	}
	
	@Override
	public void onClick(View v) {
		// Does nothing while no track is current.
		if (player.activity.getCurrentTrack() != null) {
			player.activity.favorites.toggleTrack(player.activity
					.getCurrentTrack());
			// pos is -1 when the track is absent; the contains check below keeps that value from
			// being used.
			int pos = player.activity.tracks.indexOf(player.activity
					.getCurrentTrack());
			if (player.activity.tracks.contains(player.activity
					.getCurrentTrack())) {
				// In album 101 the list is built from the favourite tracks, so the entry is removed.
				// Other albums keep the row and copy its favorite flag.
				if (player.activity.getCurrentAlbum().getId() == AlbumGridScreen.FAVORITES_ID) {
					player.activity.tracks.remove(pos);
				} else {
					player.activity.tracks.get(pos).favorite = player.activity
							.getCurrentTrack().favorite;
				}
			}
			if (player.trackAdapter != null) {
				player.activity.runOnUiThread(new AdapterRefreshRunnable(this));
			}
			player.setFavoriteState(player.activity.getCurrentTrack().favorite);
			// An emptied 101 list is swapped for the no-tracks layout, as setActive does.
			if (player.activity.getCurrentAlbum().getId() == AlbumGridScreen.FAVORITES_ID
					&& (player.activity.favorites.tracks == null || player.activity.favorites.tracks
							.isEmpty())) {
				player.trackList.setVisibility(View.GONE);
				player.noTracksLayout.setVisibility(View.VISIBLE);
			}
		}
	}
}
