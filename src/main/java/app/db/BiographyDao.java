/*
 * Reads and updates rows of the biographies table through one lazily created instance holding the
 * database helper. Each public method opens a handle, works with it and closes it before
 * returning. Its open method uses getReadableDatabase, which on Android normally returns the same
 * writable handle that the update also relies on.
 */
package app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import ctb.iab.models.Biography;

import java.util.ArrayList;
import java.util.List;

public class BiographyDao {
    private static BiographyDao instance;
    private DatabaseHelper helper;
    private SQLiteDatabase database;
    /**
     * The order here fixes the cursor indexes used below: 0 is _id, 1 is author_id, 2 is
     * short_description.
     */
    private String[] columns = {"_id", "author_id", "short_description"};

    private BiographyDao(DatabaseHelper helper) {
        this.helper = helper;
    }

    public static BiographyDao getInstance(DatabaseHelper helper) {
        if (instance == null)
            instance = new BiographyDao(helper);
        return instance;
    }

    private void open() {
        database = helper.getReadableDatabase();
    }

    private void close() {
        if (database != null)
            database.close();
    }

    public int updateBiography(int id, ContentValues values, SQLiteDatabase db) {
        open();
        int res = database.update("biographies", values, "_id = " + id, null);
        close();
        return res;
    }

    /**
     * Always returns a new Biography and never null. If no row has this author_id, the object
     * keeps its default field values.
     */
    public Biography getBiographyByAuthor(int id, SQLiteDatabase db) {
        open();
        Biography biography = new Biography();

        Cursor cursor = database.query("biographies", columns, "author_id=" + id, null, null, null, null);

        if (cursor.moveToFirst()) {
            while (true) {
                biography.setId(Integer.parseInt(cursor.getString(0)));
                biography.setAuthorId(Integer.parseInt(cursor.getString(1)));
                // short_description is nullable in the schema, so this can set null.
                biography.setShortDescription(cursor.getString(2));

                // Only the first matching row is read; with several biographies for one author,
                // the later ones are ignored.
                break;
            }
        }
        cursor.close();

        close();
        return biography;

    }

    /**
     * Maps every row to a new Biography; an empty table yields an empty list.
     */
    public List getAllBiographies(SQLiteDatabase db){
        open();
        List<Biography> biographies = new ArrayList<Biography>();

        Cursor cursor = database.query("biographies", columns, null, null, null, null, null);

        if (cursor.moveToFirst()){
            while (true){
                Biography biography = new Biography();

                biography.setId(Integer.parseInt(cursor.getString(0)));
                biography.setAuthorId(Integer.parseInt(cursor.getString(1)));
                biography.setShortDescription(cursor.getString(2));

                biographies.add(biography);

                if (cursor.moveToNext()){

                } else
                    break;
            }
        }
        cursor.close();

        close();
        return biographies;
    }
}
