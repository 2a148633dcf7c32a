/*
 * Fills each row from its Track: a recycled row is reused when one is offered, then the name,
 * length and favourite mark are set and the background follows the activity's current track.
 */
package ctb.net.classicmusicformommies.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import ctb.iab.models.Track;
import ctb.net.classicmusicformommies.R;
import ctb.net.classicmusicformommies.activity.ClassicMusicActivity;

/**
 * A row per track with its name and length. The current track is highlighted and a favourite
 * shows its mark.
 */
public class SongListAdapter extends ArrayAdapter<Track> {

	private final ClassicMusicActivity activity;
	private final int layout;

	public SongListAdapter(ClassicMusicActivity activity, int layout, List<Track> tracks) {
		super(activity, layout, tracks);
		this.activity = activity;
		this.layout = layout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// attachToRoot is false because the ListView adds the row itself.
		View row = convertView != null ? convertView : LayoutInflater.from(activity)
				.inflate(layout, parent, false);
		Track track = getItem(position);
		Track current = activity.getCurrentTrack();
		TextView name = (TextView) row.findViewById(R.id.trackName);
		name.setTypeface(ClassicMusicActivity.bodyTypeface);
		name.setText(track.getTrackName());
		((TextView) row.findViewById(R.id.trackLength)).setText(track.getLength());
		// INVISIBLE rather than GONE keeps the row's layout the same whether or not the mark
		// shows.
		row.findViewById(R.id.favoriteMark).setVisibility(
				track.favorite ? View.VISIBLE : View.INVISIBLE);
		// Tracks are matched by id, not by object identity; every other row gets a fully
		// transparent colour, which clears any highlight left on a recycled row.
		row.setBackgroundColor(current != null && current.getId() == track.getId()
				? 0xff3a5a8c : 0x00000000);
		return row;
	}
}
