package download.model;

import android.content.ContentValues;

import app.db.DatabaseHelper;
import download.DbAction;

/**
 * One database work item. It holds its DbAction owner, the helper it acts on and its
 * ContentValues, plus a URL, file names and progress.
 */
public class DownloadItem {

	private DbAction owner;

	private ContentValues values;

	private DatabaseHelper album;
	
	public String url;
	public String fileName;
	public String localPath;
	private int progress;

	/**
	 * values stays null until setValues, and progress starts at 0.
	 */
	public DownloadItem(DatabaseHelper album, DbAction owner) {
		this.album = album;
		this.owner = owner;
	}

	public DatabaseHelper getAlbum() {
		return album;
	}
	
	public void setProgress(int progress){
		this.progress=progress;
	}
	
	public void setValues(ContentValues values) {
		this.values = values;
	}

	public DbAction getOwner() {
		return owner;
	}

	public int getProgress() {
		return progress;
	}

	public ContentValues getValues() {
		return values;
	}

}
