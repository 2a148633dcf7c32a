package download.model;

import android.content.ContentValues;

import app.db.DatabaseHelper;
import download.DbAction;

/**
 * One database work item. It holds its DbAction, the helper it acts on and its ContentValues,
 * plus the seed JSON texts and the id of the row or album it acts on.
 */
public class DownloadItem {

	private DbAction action;

	private ContentValues values;

	private DatabaseHelper database;
	
	public String authorsJson;
	public String tracksJson;
	public String biographiesJson;
	private int id;

	/**
	 * values stays null until setValues, and id starts at 0.
	 */
	public DownloadItem(DatabaseHelper database, DbAction action) {
		this.database = database;
		this.action = action;
	}

	public DatabaseHelper getDatabase() {
		return database;
	}
	
	public void setId(int id){
		this.id=id;
	}
	
	public void setValues(ContentValues values) {
		this.values = values;
	}

	public DbAction getAction() {
		return action;
	}

	public int getId() {
		return id;
	}

	public ContentValues getValues() {
		return values;
	}

}
