package download;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.UnknownHostException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import app.model.IdLabel;
import app.model.Observer;
import archive.ErrorCode;
import ctb.iab.Utils;
import download.callback.TaskHandle;
import download.model.DownloadRequest;
import download.model.DownloadStatus;
import download.model.DownloadView;
import download.model.TrackItem;
import objects.ProgressInfo;

/**
 * 
 * Load track data requested, starting from last known position
 *
 */
public class FileDownloadTask extends AsyncTask implements TaskHandle {

	private DownloadView listener;
	private Context context;
	private volatile boolean stopped = false;
	
	public FileDownloadTask(DownloadView listener, Context context) {
		this.listener = listener;
		this.context = context;	
		this.stopped = true;
	}
	
	protected DownloadRequest downloadFile(TrackItem... params) {	
		DownloadRequest res = null;
		if(params.length == 0)
			return null;
		
		TrackItem track = params[0];
		// Cleared here and set again by cancelTask. The read loop checks it after every buffer.
		stopped = false;
		
		FileOutputStream fos = null;
		HttpClient client = null;
		
		long downloaded = 0;
		
		try {
			// The cache file is named by track id, e.g. id 42 gives 42.zip. Its current length is
			// the resume offset.
			File localFile = new File(Utils.getCacheFolder(context), String.valueOf(track.getId()).concat(".zip"));
			if (localFile.exists())
				downloaded = localFile.length();

			// Duration holds the byte size found by ContentLengthTask. A file of exactly that size
			// is returned without any request; with no file yet, even an unknown size (0) is fetched.
			if(localFile.exists() && downloaded == track.getDuration()) {
				Utils.logInfo(getClass(), "file fully loaded");
				res = new DownloadRequest(track,DownloadStatus.ALLREADY_DOWNLOADED);
				res.setData(localFile.getAbsoluteFile().toString().getBytes());
				return res;
			}
			
			// create client, send request and try get the file
			client = new DefaultHttpClient();
			HttpGet request = new HttpGet(track.getLabel());
			// Asks only for bytes after what is already on disk, e.g. bytes=4096-10240 when 4096
			// of 10240 are stored; to the end (bytes=4096-) when the size is unknown.
			request.setHeader("Range", "bytes=" + downloaded + "-" + (track.getDuration() > 0 ? track.getDuration() : ""));
			Utils.logInfo(getClass(), "GET RQUEST " + request.getRequestLine() + "HEADER  " + request.getHeaders("Range")[0].getValue() + " downloaded " + downloaded);
			
			HttpResponse response = client.execute(request);
			int statusCode = response.getStatusLine().getStatusCode();
			if (! (statusCode == 200 || statusCode == 206)) { // 200 - complete
																				// data, 206 - partial data
				Utils.logWarning(getClass(),"http statusCode error: " + statusCode);
				res = new DownloadRequest(track,DownloadStatus.NOT_DOWNLOADED);
				res.setError(ErrorCode.HTTP_ERROR);
				return res;
			}
			// A 200 carries the whole file, which replaces the partial one instead of extending it.
			if (statusCode == 200)
				downloaded = 0;

			// create input stream from the connection
			InputStream local = response.getEntity().getContent();

			// create output file and go through the loops and read/write the
			// data
			int byteRead = -1;
			byte[] buffer = new byte[1024];
			// Append mode for a 206, so new bytes extend the partial file instead of replacing it.
			fos = new FileOutputStream(localFile, statusCode == 206);
			
			// A stop ends the loop early. The partial file stays, and the result is still
			// DOWNLOADED with the position reached, so the next run resumes from there.
			while ((byteRead = local.read(buffer)) != -1 && (! stopped)) {
				fos.write(buffer, 0, byteRead);
				downloaded += byteRead;
				
				ProgressInfo pi = new ProgressInfo(track);
				pi.setProgress(computePercent(downloaded, track.getDuration()));
				pi.setMax(track.getId());
				publishProgress(new ProgressInfo[] { pi });
			}
			
			track.setPosition(downloaded);
			res = new DownloadRequest(track,DownloadStatus.DOWNLOADED);
			// Data carries the absolute path of the file as bytes, not its contents.
			res.setData(localFile.getAbsoluteFile().toString().getBytes());
			return res;
			
		} catch (ClientProtocolException e) {
			// UnknownHostException and FileNotFoundException are IOException subclasses, so they
			// must be caught before it. Every failure returns NOT_DOWNLOADED with an error code.
			Log.e("Error: ", e.toString());
			res = new DownloadRequest(track,DownloadStatus.NOT_DOWNLOADED);
			res.setError(ErrorCode.CLIENT_PROTOCOL_EXCEPTION);
			return res;
		} catch (FileNotFoundException e) {
			Log.e("Error: ", e.toString());
			res = new DownloadRequest(track,DownloadStatus.NOT_DOWNLOADED);
			res.setError(ErrorCode.GENERAL);
			return res;
		} catch (UnknownHostException e) {
			Log.e("Error: ", e.toString());
			res = new DownloadRequest(track,DownloadStatus.NOT_DOWNLOADED);
			res.setError(ErrorCode.NO_INTERNET_CONNECTION);
			return res;
		} catch (IOException e) {
			Log.e("Error: ", e.toString());
			res = new DownloadRequest(track,DownloadStatus.NOT_DOWNLOADED);
			res.setError(ErrorCode.GENERAL);
			return res;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				fos = null;
			}
			// Closes the connection, and with it the response stream.
			if (client != null)
				client.getConnectionManager().shutdown();
		}
	}

	/**
	 * Percent of duration as an int, e.g. 2560 of 10240 gives 25. A zero duration is treated as 1
	 * so the float division stays finite.
	 */
	private int computePercent(long position, long duration) {
		if(duration == 0) {
			duration = 1;
		}
	    return (int) ((position / (float) duration) * 100);
	}
	
	public void start(IdLabel request) {
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// doInBackground casts to TrackItem[], so the request must be a TrackItem and is
			// wrapped in that array type.
			executeOnExecutor(THREAD_POOL_EXECUTOR, new TrackItem[] { (TrackItem)request });
		} else {
			execute(new TrackItem[] { (TrackItem)request });
		}
	}
	
	@Override
	public void setListener(Observer observer) {
		synchronized(listener) {
			listener = (DownloadView) observer;
		}
	}
	
	protected void reportResult(DownloadRequest result) {
		Utils.logInfo(getClass(), "Download complete");
		listener.startDownload(result);
	}
	
	@Override
	public void cancelTask(boolean terminate) {
		Utils.logInfo(getClass(), "terminate task " + terminate);
		cancel(terminate);
		stopped = true;
	}
	
	protected void reportProgress(ProgressInfo... progress) {
		listener.updateProgress(progress[0]);
	}
	
	
	/* (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected Object doInBackground(Object... params) {		
		return downloadFile((TrackItem[]) params);
	}
	
	@Override
	public boolean equals(Object o) {
		return o.hashCode() == hashCode();
	}
	
	/**
	 * Every instance has hash 110 and equals every other. ContentLengthTask uses 111, so the two
	 * kinds stay apart.
	 */
	@Override
	public int hashCode() {
		return 110;
	}
	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onCancelled()
	 */
	@Override
	protected void onCancelled() {
		Utils.logInfo(getClass(), "TASK TERMINATED");
		super.onCancelled();
	}
	
	@Override
	protected void onPostExecute(Object result) {
		reportResult((DownloadRequest) result);
	}
	
	@Override
	protected void onProgressUpdate(Object... progress) {		
		reportProgress((ProgressInfo[]) progress);
	}
}
