/*
 * Reads and updates rows of the authors table through one lazily created instance that holds the
 * database helper. Each public method opens a writable handle, runs its query or update, and
 * closes the handle before returning. No connection stays open between calls. Rows come back as
 * Author objects built column by column in the order of the columns array.
 */
package app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import ctb.iab.models.Author;

import java.util.ArrayList;
import java.util.List;

public class AuthorDao {

    private static AuthorDao instance;
    private DatabaseHelper helper;
    private SQLiteDatabase database;
    private String[] columns = {"_id", "name", "free"};

    private AuthorDao(DatabaseHelper helper){
        this.helper = helper;
    }

    /**
     * Only the first call's helper is kept; later calls return the same instance and ignore their
     * argument.
     */
    public static AuthorDao getInstance(DatabaseHelper helper){
        if (instance == null)
            instance = new AuthorDao(helper);
        return instance;
    }

    private void open(){
        database = helper.getWritableDatabase();
    }

    private void close(){
        if (database != null)
            database.close();
    }

    public int updateAuthor(int id, ContentValues values, SQLiteDatabase db){
        open();
        // The id is concatenated into the where clause, so id 7 gives "_id = 7"; since _id is the
        // primary key, the returned count of changed rows is 0 or 1.
        int res = database.update("authors", values, "_id = " + id, null);
        close();
        return res;
    }

    public List getAllAuthors(SQLiteDatabase db){
        open();
        List<Author> authors = new ArrayList<Author>();

        Cursor cursor = database.query("authors", columns, null, null, null, null, null);

        // moveToFirst is false for an empty table, so the loop is skipped and an empty list is
        // returned.
        if (cursor.moveToFirst()){
            while (true){
                Author author = new Author();
                author.setId(Integer.parseInt(cursor.getString(0)));
                author.setName(cursor.getString(1));
                // free is stored as an integer, so any positive value maps to true and 0 to false.
                author.setFree(cursor.getInt(2) > 0);

                authors.add(author);

                if (cursor.moveToNext()){

                } else
                    break;
            }
        }
        cursor.close();

        close();
        return authors;
    }




}
