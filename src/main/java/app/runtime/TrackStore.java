/*
 * Keeps the favourite tracks in memory and persists them as a JSON string through AppPreferences'
 * favorites value. toggleTrack adds a track not yet listed, matched by id, or removes it, and sets
 * its favorite flag to match. saveTracks writes the whole list. restoreTracks replaces the list
 * with the stored one. A toggle changes only memory until saveTracks runs.
 */
package app.runtime;

import ctb.iab.Utils;
import ctb.iab.models.Track;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackStore {
    /**
     * Public and shared, so callers see and can change the same list that saveTracks writes.
     */
    public ArrayList<Track> tracks;

    private AppPreferences prefs;
    private static TrackStore instance;

    private TrackStore(AppPreferences prefs) {
        this.prefs = prefs;
        tracks = new ArrayList<Track>();
    }

    public static synchronized TrackStore getInstance(AppPreferences prefs) {
        if (instance == null) {
            instance = new TrackStore(prefs);
        }
        return instance;
    }

    /**
     * Writes {"Tracks":[{"_id":...,"author_id":...,"track_name":...,"lenght":...}, ...]}, using
     * the database column names as keys.
     */
    public void saveTracks() {
        JSONObject root = new JSONObject();
        JSONArray mainJson = new JSONArray();
        try {
            for (Track track : tracks) {
                JSONObject each = new JSONObject();
                each.put("_id", track.getId());
                each.put("author_id", track.getAuthorId());
                each.put("track_name", track.getTrackName());
                each.put("lenght", track.getLength());

                mainJson.put(each);
            }
            Utils.logWarning(getClass(), "SAVED " + mainJson.length());

            root.put("Tracks", mainJson);
        } catch (JSONException e) {

            // If a put fails, the partly built root is still saved below.
            e.printStackTrace();
        }

        prefs.setFavorites(root.toString());
    }

    public void toggleTrack(Track track) {
        Utils.logWarning(getClass(), "TRACK MODEL " + track);
        // A null track leaves the list unchanged.
        if (track != null) {
            int trackIndex = -1;
            for (int i = 0; i < tracks.size(); i++) {
                Track t = tracks.get(i);
                // Matching is by id only, so a different Track object with id 5 counts as already
                // listed when id 5 is present.
                if (t.getId() == track.getId()) {
                    trackIndex = i;
                    break;
                }
            }
            // -1 means no id matched: the track is appended and marked favorite; otherwise it is
            // removed and unmarked.
            if (trackIndex == -1) {
                tracks.add(track);

                track.favorite = true;

            } else {
                tracks.remove(track);

                track.favorite = false;
            }
        }

    }

    /**
     * Clearing first makes this a replace, not an append.
     */
    public void restoreTracks() {
        try {
            if (tracks != null && tracks.size() > 0)
                tracks.clear();
            // The list is already empty here, so if parsing fails the catch leaves it empty, or
            // holding only the tracks added before the failing entry.
            JSONObject favorites = new JSONObject(prefs.getFavorites());
            JSONArray main = favorites.getJSONArray("Tracks");

            for (int i = 0; i < main.length(); i++) {
                JSONObject json = main.getJSONObject(i);
                tracks.add(new Track(json));
            }
            Utils.logWarning(getClass(), "RESTORED " + tracks.size());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
