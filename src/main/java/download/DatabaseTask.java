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

/**
 * Runs the database reads, updates and the initial JSON import off the UI thread, producing one
 * DownloadQueue per request.
 */
public class DatabaseTask extends AsyncTask {

	
	private TaskCallback callback;
		
	public DatabaseTask(TaskCallback callback) {
		this.callback = callback;
	}
	/**
	 * Each request yields exactly one queue, added in request order, so results line up index by
	 * index with the requests. A lookup with no rows still yields an empty queue.
	 */
	protected ArrayList processRequests(DownloadItem... requests) {
		
		ArrayList tracks = new ArrayList();
		
		for(DownloadItem item: requests) {
			Utils.logInfo(getClass(), "startDoInBG " + item.getOwner());
			DownloadQueue dq = new DownloadQueue(item);
			
			AuthorDao dao;
			BiographyDao bao;
			TrackDao tao;
			List<Author> db;
			SQLiteDatabase sqdb;
			ContentValues values;
			
			switch(item.getOwner()) {
				case GET_DB_OBJECT:
					// This branch opens and closes its own writable database, unlike the DAO
					// branches.
					sqdb = item.getAlbum().getWritableDatabase();
					
					try {							

						
						// Logs only the three payload lengths, not their content.
						Utils.logWarning(getClass(), new StringBuilder().append(item.url.length()).append("...").append(item.localPath.length()).append("...").append(item.fileName.length()).toString());
							
						// For this action, url, localPath and fileName hold JSON text with the
						// arrays jAuthor, jBiographie and jTrack.
						JSONArray jAuthor = new JSONObject(item.url).getJSONArray("jAuthor");
						// CONFLICT_IGNORE keeps an existing row with the same _id, so running the
						// import again never overwrites earlier data.
						for(int i=0; i < jAuthor.length(); i++) {
							JSONObject json_obj = jAuthor.getJSONObject(i);
							values = new ContentValues();
							values.put("_id", json_obj.getInt("_id"));
							values.put("name", json_obj.getString("name"));
							values.put("free", json_obj.getString("free"));
							if(sqdb.isOpen())
								sqdb.insertWithOnConflict("authors", null, values, SQLiteDatabase.CONFLICT_IGNORE);
						}
						
						//convert json to array
						JSONArray jBiographie = new JSONObject(item.localPath).getJSONArray("jBiographie");
						for(int i=0; i < jBiographie.length(); i++) {
							JSONObject json_obj = jBiographie.getJSONObject(i);
							values = new ContentValues();
							values.put("_id", json_obj.getInt("_id"));
							values.put("author_id", json_obj.getInt("author_id"));
							values.put("short_description", json_obj.getString("short_description"));
							if(sqdb.isOpen())
								sqdb.insertWithOnConflict("biographies", null, values, SQLiteDatabase.CONFLICT_IGNORE);
						}
						
						//convert json to array
						JSONArray jTrack = new JSONObject(item.fileName).getJSONArray("jTrack");
						if(sqdb.isOpen()) {
							for(int i=0; i < jTrack.length(); i++) {
								JSONObject json_obj = jTrack.getJSONObject(i);
								values = new ContentValues();
								values.put("_id", json_obj.getInt("_id"));
								values.put("author_id", json_obj.getInt("author_id"));
								values.put("track_name", json_obj.getString("track_name"));
								values.put("lenght", json_obj.getString("lenght"));
								if(sqdb.isOpen())
									sqdb.insertWithOnConflict("tracks", null, values, SQLiteDatabase.CONFLICT_IGNORE);
							}
						}
						
						// Reached only if all three arrays parsed. Rows inserted before a
						// JSONException stay, since no transaction wraps the inserts.
						values = new ContentValues();
						values.put("db_initiated", true);
						dq.getItems().add(values);
						
					} catch (JSONException e) {
						// On a parse error the queue gets db_initiated false plus the message.
						Utils.logInfo(getClass(), "Error " + e.getMessage());
						values = new ContentValues();
						values.put("db_initiated", false);
						values.put("error", e.getMessage());
						dq.getItems().add(values);
					} finally {
						// Runs on both paths, so the handle is closed whether or not the import
						// succeeded.
						if(sqdb != null && sqdb.isOpen()) {
							sqdb.close();
						}
					}				
					break;
				case GET_AUTHORS:					
					dao = AuthorDao.getInstance(item.getAlbum());
					db = dao.getAllAuthors(null);					
					for(Author a: db) {
						values = new ContentValues();
						values.put("_id", a.getId());
						values.put("free", a.getFree());
						values.put("name", a.getName());
						dq.getItems().add(values);
					}
					break;
				case UPDATE_DATA_IN_AUTHORS:
					dao = AuthorDao.getInstance(item.getAlbum());
					// The DAO result goes back under "updateRez". Tracks and biographies use the
					// same key.
					int res = dao.updateAuthor(item.getProgress(), item.getValues(), null);	
					values = new ContentValues();
					values.put("updateRez", res);
					dq.getItems().add(values);
					break;
				case GET_TRACKS:
					tao = TrackDao.getInstance(item.getAlbum());
					List<Track> ltrack = tao.getAllTracks(null);
					for(Track t: ltrack) {
						values = new ContentValues();
						values.put("_id", t.getId());
						values.put("author_id", t.getAuthorId());
						// Key "lenght" matches the tracks column name.
						values.put("lenght", t.getLength());
						values.put("track_name", t.getTrackName());
						dq.getItems().add(values);
					}					
					break;
				case GET_TRACKS_BY_AUTHOR:
					tao = TrackDao.getInstance(item.getAlbum());
					ltrack = tao.getTracksByAuthor(item.getProgress(), null);
					for(Track t: ltrack) {
						values = new ContentValues();
						values.put("_id", t.getId());
						values.put("author_id", t.getAuthorId());
						values.put("lenght", t.getLength());
						values.put("track_name", t.getTrackName());
						dq.getItems().add(values);
					}					
					break;
				case UPDATE_DATA_IN_TRACKS:
					tao = TrackDao.getInstance(item.getAlbum());
					int r = tao.updateTrack(item.getProgress(), item.getValues(), null);	
					values = new ContentValues();
					values.put("updateRez", r);
					dq.getItems().add(values);
					break;
				case GET_BIOGRAPHIES:
					bao = BiographyDao.getInstance(item.getAlbum());
					List<Biography> lbio = bao.getAllBiographies(null);
					for(Biography b: lbio) {
						values = new ContentValues();
						values.put("_id", b.getId());
						values.put("author_id", b.getAuthorId());
						values.put("short_description", b.getShortDescription());
						dq.getItems().add(values);
					}					
					break;
				case GET_BIOGRAPHIE_BY_AUTHOR:
					bao = BiographyDao.getInstance(item.getAlbum());
					// Nothing is added when the author has no biography. Unlike GET_BIOGRAPHIES,
					// the row carries no _id.
					Biography bio = bao.getBiographyByAuthor(item.getProgress(),null);
					if(bio != null) {
						values = new ContentValues();
						values.put("author_id", bio.getAuthorId());
						values.put("short_description", bio.getShortDescription());
						dq.getItems().add(values);
					}					
					break;
				case UPDATE_DATA_IN_BIOGRAPHIES:
					bao = BiographyDao.getInstance(item.getAlbum());
					int reze = bao.updateBiography(item.getProgress(), item.getValues(), null);	
					values = new ContentValues();
					values.put("updateRez", reze);
					dq.getItems().add(values);
					break;
			}
			tracks.add(dq);
		}
		return tracks;
	}
	
	protected void deliverResult(ArrayList result) {
		callback.onListReady(result);
	}
	@Override
	protected Object doInBackground(Object... params) {
		// The array handed to execute must be a DownloadItem[]. Any other array type fails this
		// cast.
		return processRequests((DownloadItem[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {		
		deliverResult((ArrayList) result);
	}


	@Override
	protected void onPreExecute() {
		// Runs on the UI thread before doInBackground starts.
		callback.onFinished();
	}
}
