/*
 * Reads and updates rows of the tracks table through one lazily created instance holding the
 * database helper. Each public method opens a writable handle, runs one statement and closes the
 * handle before returning. Rows become Track objects filled from the cursor in the order of the
 * columns array. Tracks can be fetched all at once or filtered by author.
 */
package app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import ctb.iab.Utils;
import ctb.iab.models.Track;

import java.util.ArrayList;
import java.util.List;

public class TrackDao {
    private static TrackDao instance;
    private DatabaseHelper helper;
    private SQLiteDatabase database;
    /**
     * The order fixes the cursor indexes below: 0 _id, 1 author_id, 2 track_name, 3 lenght.
     */
    private String[] columns = {"_id", "author_id", "track_name", "lenght"};

    private TrackDao(DatabaseHelper helper) {
        this.helper = helper;
    }

    public static TrackDao getInstance(DatabaseHelper helper) {
        if (instance == null)
            instance = new TrackDao(helper);
        return instance;
    }

    private void open() {
        database = helper.getWritableDatabase();
    }

    private void close() {
        if (database != null)
            database.close();
    }

    public int updateTrack(int id, ContentValues values, SQLiteDatabase db) {
        open();
        // The id is concatenated into the where clause; the return value is the number of rows
        // changed, 0 or 1 for a primary key.
        int res = database.update("tracks", values, "_id = " + id, null);
        close();
        return res;
    }

    /**
     * Returns only tracks whose author_id equals the given id, e.g. id 3 builds "author_id=3"; no
     * match gives an empty list.
     */
    public List getTracksByAuthor(int id, SQLiteDatabase db) {
        open();
        List<Track> tracks = new ArrayList<Track>();

        Utils.logInfo(getClass(), "DB IS OPENED " + database.isOpen());
        Cursor cursor = database.query("tracks", columns, "author_id=" + id, null, null, null, null);

        if (cursor.moveToFirst()) {
            while (true) {
                Track track = new Track();

                track.setId(Integer.parseInt(cursor.getString(0)));
                track.setAuthorId(Integer.parseInt(cursor.getString(1)));
                track.setTrackName(cursor.getString(2));
                // lenght is a VARCHAR column, so the length stays text.
                track.setLength(cursor.getString(3));

                tracks.add(track);

                if (cursor.moveToNext()) {

                } else
                    break;
            }
        }
        // The cursor is closed before the database so its rows are fully consumed while the handle
        // is still open.
        cursor.close();

        close();
        return tracks;

    }

    /**
     * Same mapping as getTracksByAuthor but without a where clause, so every track row is
     * returned.
     */
    public List getAllTracks(SQLiteDatabase db){
        open();
        List<Track> tracks = new ArrayList<Track>();

        Cursor cursor = database.query("tracks", columns, null, null, null, null, null);

        if (cursor.moveToFirst()){
            while (true){
                Track track = new Track();

                track.setId(Integer.parseInt(cursor.getString(0)));
                track.setAuthorId(Integer.parseInt(cursor.getString(1)));
                track.setTrackName(cursor.getString(2));
                track.setLength(cursor.getString(3));

                tracks.add(track);

                if (cursor.moveToNext()){

                } else
                    break;
            }
        }
        cursor.close();

        close();
        return tracks;
    }
}
