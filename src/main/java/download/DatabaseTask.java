/*
 * Runs a batch of DownloadItem requests against the local SQLite database on a background thread.
 * Each request is dispatched on its action: it seeds the tables from JSON, reads authors, tracks
 * or biographies, or updates one row. Each request yields one DownloadQueue of ContentValues rows,
 * and the list of queues goes to the TaskCallback on the UI thread through deliverResult. The
 * callback's onFinished is called before the work starts.
 */
package download;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.db.AuthorDao;
import app.db.BiographyDao;
import app.db.TrackDao;
import ctb.iab.Utils;
import ctb.iab.models.Author;
import ctb.iab.models.Biography;
import ctb.iab.models.Track;
import download.callback.TaskCallback;
import download.model.DownloadItem;
import download.model.DownloadQueue;

public class DatabaseTask extends AsyncTask {

	
	/**
	 * Receives onFinished before the background work and onListReady with the queues after it.
	 */
	private TaskCallback callback;
		
	public DatabaseTask(TaskCallback callback) {
		this.callback = callback;
	}
	/**
	 * Returns one queue per request, in request order. An action with no matching case still adds
	 * its queue, which stays empty.
	 */
	protected ArrayList processRequests(DownloadItem... requests) {
		
		ArrayList queues = new ArrayList();
		
		for(DownloadItem item: requests) {
			Utils.logInfo(getClass(), "startDoInBG " + item.getAction());
			// The queue wraps the request, so the callback can match each result list to its item.
			DownloadQueue queue = new DownloadQueue(item);
			
			AuthorDao authorDao;
			BiographyDao biographyDao;
			TrackDao trackDao;
			List<Author> authors;
			SQLiteDatabase database;
			ContentValues values;
			
			switch(item.getAction()) {
				case GET_DB_OBJECT:
					// Opened directly from the item's helper; the finally block below closes it.
					database = item.getDatabase().getWritableDatabase();
					
					try {							

						
						// Logs the lengths of the three JSON strings at warning level.
						Utils.logWarning(getClass(), new StringBuilder().append(item.authorsJson.length()).append("...").append(item.biographiesJson.length()).append("...").append(item.tracksJson.length()).toString());
							
						// For this action, the three seed fields hold JSON text with the
						// arrays jAuthor, jBiographie and jTrack.
						JSONArray jAuthor = new JSONObject(item.authorsJson).getJSONArray("jAuthor");
						for(int i=0; i < jAuthor.length(); i++) {
							JSONObject json_obj = jAuthor.getJSONObject(i);
							values = new ContentValues();
							values.put("_id", json_obj.getInt("_id"));
							values.put("name", json_obj.getString("name"));
							// free is stored from the JSON as a string; GET_AUTHORS reads it back
							// through Author.getFree.
							values.put("free", json_obj.getString("free"));
							// CONFLICT_IGNORE leaves any row whose _id already exists unchanged,
							// so seeding again keeps current data. Each insert runs only while the
							// database is still open.
							if(database.isOpen())
								database.insertWithOnConflict("authors", null, values, SQLiteDatabase.CONFLICT_IGNORE);
						}
						
						//convert json to array
						JSONArray jBiographie = new JSONObject(item.biographiesJson).getJSONArray("jBiographie");
						// Same pattern for biographies: _id, author_id and short_description.
						for(int i=0; i < jBiographie.length(); i++) {
							JSONObject json_obj = jBiographie.getJSONObject(i);
							values = new ContentValues();
							values.put("_id", json_obj.getInt("_id"));
							values.put("author_id", json_obj.getInt("author_id"));
							values.put("short_description", json_obj.getString("short_description"));
							if(database.isOpen())
								database.insertWithOnConflict("biographies", null, values, SQLiteDatabase.CONFLICT_IGNORE);
						}
						
						//convert json to array
						JSONArray jTrack = new JSONObject(item.tracksJson).getJSONArray("jTrack");
						// The track loop is skipped entirely if the database has already closed.
						if(database.isOpen()) {
							for(int i=0; i < jTrack.length(); i++) {
								JSONObject json_obj = jTrack.getJSONObject(i);
								values = new ContentValues();
								values.put("_id", json_obj.getInt("_id"));
								values.put("author_id", json_obj.getInt("author_id"));
								values.put("track_name", json_obj.getString("track_name"));
								// The column name "lenght" must match the key used by GET_TRACKS
								// and Track(JSONObject).
								values.put("lenght", json_obj.getString("lenght"));
								if(database.isOpen())
									database.insertWithOnConflict("tracks", null, values, SQLiteDatabase.CONFLICT_IGNORE);
							}
						}
						
						// A single marker row reports success to the callback.
						values = new ContentValues();
						values.put("db_initiated", true);
						queue.getItems().add(values);
						
					} catch (JSONException e) {
						Utils.logInfo(getClass(), "Error " + e.getMessage());
						values = new ContentValues();
						values.put("db_initiated", false);
						values.put("error", e.getMessage());
						queue.getItems().add(values);
					} finally {
						// The null check covers a failure inside getWritableDatabase.
						if(database != null && database.isOpen()) {
							database.close();
						}
					}				
					break;
				case GET_AUTHORS:					
					authorDao = AuthorDao.getInstance(item.getDatabase());
					// Each author becomes one row of _id, free and name.
					authors = authorDao.getAllAuthors(null);					
					for(Author a: authors) {
						values = new ContentValues();
						values.put("_id", a.getId());
						values.put("free", a.getFree());
						values.put("name", a.getName());
						queue.getItems().add(values);
					}
					break;
				case UPDATE_DATA_IN_AUTHORS:
					authorDao = AuthorDao.getInstance(item.getDatabase());
					// The row carries only the DAO's return value under "updateRez"; its meaning
					// depends on updateAuthor.
					int res = authorDao.updateAuthor(item.getId(), item.getValues(), null);	
					values = new ContentValues();
					values.put("updateRez", res);
					queue.getItems().add(values);
					break;
				case GET_TRACKS:
					trackDao = TrackDao.getInstance(item.getDatabase());
					// Track rows use the same four keys as the seed JSON.
					List<Track> tracks = trackDao.getAllTracks(null);
					for(Track t: tracks) {
						values = new ContentValues();
						values.put("_id", t.getId());
						values.put("author_id", t.getAuthorId());
						values.put("lenght", t.getLength());
						values.put("track_name", t.getTrackName());
						queue.getItems().add(values);
					}					
					break;
				case GET_TRACKS_BY_AUTHOR:
					trackDao = TrackDao.getInstance(item.getDatabase());
					// item.getId() is taken here as the author id for the track filter.
					tracks = trackDao.getTracksByAuthor(item.getId(), null);
					for(Track t: tracks) {
						values = new ContentValues();
						values.put("_id", t.getId());
						values.put("author_id", t.getAuthorId());
						values.put("lenght", t.getLength());
						values.put("track_name", t.getTrackName());
						queue.getItems().add(values);
					}					
					break;
				case UPDATE_DATA_IN_TRACKS:
					trackDao = TrackDao.getInstance(item.getDatabase());
					// Updates the track with item.getId() using item.getValues(), and reports the
					// DAO result as "updateRez".
					int r = trackDao.updateTrack(item.getId(), item.getValues(), null);	
					values = new ContentValues();
					values.put("updateRez", r);
					queue.getItems().add(values);
					break;
				case GET_BIOGRAPHIES:
					biographyDao = BiographyDao.getInstance(item.getDatabase());
					List<Biography> biographies = biographyDao.getAllBiographies(null);
					for(Biography b: biographies) {
						values = new ContentValues();
						// Rows here include _id, unlike GET_BIOGRAPHIE_BY_AUTHOR below.
						values.put("_id", b.getId());
						values.put("author_id", b.getAuthorId());
						values.put("short_description", b.getShortDescription());
						queue.getItems().add(values);
					}					
					break;
				case GET_BIOGRAPHIE_BY_AUTHOR:
					biographyDao = BiographyDao.getInstance(item.getDatabase());
					// With no biography for the author, the queue stays empty and no row signals
					// the absence.
					Biography bio = biographyDao.getBiographyByAuthor(item.getId(),null);
					if(bio != null) {
						values = new ContentValues();
						// Only author_id and short_description are returned; the biography's own
						// _id is left out.
						values.put("author_id", bio.getAuthorId());
						values.put("short_description", bio.getShortDescription());
						queue.getItems().add(values);
					}					
					break;
				case UPDATE_DATA_IN_BIOGRAPHIES:
					biographyDao = BiographyDao.getInstance(item.getDatabase());
					// Same as the other updates: the DAO result goes back under "updateRez".
					int reze = biographyDao.updateBiography(item.getId(), item.getValues(), null);	
					values = new ContentValues();
					values.put("updateRez", reze);
					queue.getItems().add(values);
					break;
			}
			queues.add(queue);
		}
		return queues;
	}
	
	/**
	 * Runs on the UI thread through onPostExecute.
	 */
	protected void deliverResult(ArrayList result) {
		callback.onListReady(result);
	}
	@Override
	protected Object doInBackground(Object... params) {
		// The params must be DownloadItem objects; the array cast assumes the task was started
		// with a DownloadItem[].
		return processRequests((DownloadItem[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {		
		deliverResult((ArrayList) result);
	}


	@Override
	protected void onPreExecute() {
		// onFinished is called on the UI thread before doInBackground starts, not after the work
		// ends.
		callback.onFinished();
	}
}
