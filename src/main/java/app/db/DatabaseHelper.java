/*
 * Owns the SQLite file for the app and defines its three tables: authors, biographies and tracks,
 * the last two linked to authors by author_id. One instance is created lazily and shared. Any
 * version change drops and rebuilds all tables.
 */
package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ctb.iab.Utils;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static DatabaseHelper instance;

    private DatabaseHelper(Context context){
        // Version 1; raising this number makes onUpgrade run on existing installs.
        super(context, "classical_music_moms", null, 1);
    }

    public static DatabaseHelper getInstance(Context context){
        if (instance == null)
            instance = new DatabaseHelper(context);
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Utils.logInfo(getClass(), "dbHelper onCreate");
        // free defaults to 0, which AuthorDao reads as false.
        db.execSQL("CREATE TABLE authors( _id INTEGER PRIMARY KEY NOT NULL, " +
                "name VARCHAR(250) NOT NULL, " +
                "free BOOL DEFAULT 0);");
        // AUTOINCREMENT keeps SQLite from reusing ids of deleted biographies.
        db.execSQL("CREATE TABLE biographies ( _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "author_id INTEGER NOT NULL ," +
                "short_description text NULL );");

        // The column is spelled "lenght", and TrackDao and TrackStore use the same spelling; a
        // rename must change all three.
        db.execSQL("CREATE TABLE tracks ( _id INTEGER PRIMARY KEY NOT NULL, " +
                "author_id INTEGER NOT NULL ," +
                "track_name VARCHAR(150) NOT NULL, " +
                "lenght VARCHAR);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
        //nothing yet, just delete
        db.execSQL("DROP TABLE IF EXISTS authors");
        // Dropping all three tables discards every stored row on any version change.
        db.execSQL("DROP TABLE IF EXISTS biographies");
        db.execSQL("DROP TABLE IF EXISTS tracks");

        // onCreate must run after the drops, or the tables would be missing.
        onCreate(db);
    }
}
