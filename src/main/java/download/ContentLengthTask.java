/*
 * Finds the byte size of one track on a background thread by sending a GET to the track's label
 * and reading the Content-Length header. The size goes into the track's duration, or -1 on any
 * failure. start launches the task, doInBackground runs fetchContentLength, and onPostExecute
 * hands the resulting DownloadRequest to the DownloadController through reportResult.
 */
package download;

import android.os.AsyncTask;
import android.os.Build;

import java.net.UnknownHostException;

import org.apache.http.Header;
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
import download.model.TrackItem;

public class ContentLengthTask extends AsyncTask implements TaskHandle {

	/**
	 * Receives the result on the UI thread; setListener can swap it while the request runs.
	 */
	DownloadController listener;
	
	
	public ContentLengthTask(DownloadController listener) {
		this.listener = listener;
	}
	
	@Override
	protected void onPreExecute() {
		listener.getItems();
	}
	
	/**
	 * Returns null when no track is given; otherwise it returns a request that carries either
	 * DOWNLOADED or an ErrorCode, and the track's duration is updated in both cases.
	 */
	protected DownloadRequest fetchContentLength(TrackItem... params) {
		DownloadRequest result = null;
		if(params.length == 0)
			return result;
		
		TrackItem track = params[0];
				
		try {
			Utils.logInfo(getClass(), "PRE CREATE CLIENT");
			HttpClient client = new DefaultHttpClient();
			// The track's label is used as the URL.
			HttpGet request = new HttpGet(track.getLabel());
			
			Utils.logInfo(getClass(), "PRE EXECUTE REQUEST");
			HttpResponse response = client.execute(request);
			int statusCode = response.getStatusLine().getStatusCode();
			// The headers are read; the body is not needed, so the connection closes here.
			client.getConnectionManager().shutdown();
			// A non-200 status carries the size of an error page, not of the track.
			if (statusCode != 200) { // 200 - complete
																				// data, 206 - partial data
				Utils.logWarning(getClass(),"http statusCode error: " + statusCode);
				track.setDuration(-1);
				return new DownloadRequest(track, ErrorCode.HTTP_ERROR);
			}
			
			Header[] headers = response.getHeaders("Content-Length");			
			for(Header h: headers) {
				Utils.logInfo(getClass(), h.getName() + " = " + h.getValue());
			}
			// Only the first Content-Length header counts. With none present, or with a value that
			// is not a number, this line throws and the Throwable branch reports GENERAL.
			track.setDuration(Long.parseLong(headers[0].getValue()));
			result = new DownloadRequest(track, DownloadStatus.DOWNLOADED);
			
		} catch (ClientProtocolException e) {
			Utils.logWarning(getClass(),"ClientProtocolException " + e);
	          track.setDuration(-1);
	          result = new DownloadRequest(track, ErrorCode.CLIENT_PROTOCOL_EXCEPTION);
		} catch (UnknownHostException e) {
			Utils.logWarning(getClass(),"CONNECTION ABORT " + e);
    	  track.setDuration(-1);
		  result = new DownloadRequest(track, ErrorCode.NO_INTERNET_CONNECTION);
		} catch (Throwable e) {
			Utils.logWarning(getClass(),"NO_SD_CARD " + e);
	          track.setDuration(-1);
	          result = new DownloadRequest(track, ErrorCode.GENERAL);
		}
		
		return result;
	}

	/**
	 * From Honeycomb on, the thread pool lets this task run alongside other AsyncTasks instead of
	 * waiting in the serial queue. The request must be a TrackItem, or the cast throws.
	 */
	public void start(IdLabel request) {
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			executeOnExecutor(THREAD_POOL_EXECUTOR, new TrackItem[] { (TrackItem)request });
		} else {
			execute(new TrackItem[] { (TrackItem)request });
		}
	}
	
	@Override
	public void setListener(Observer observer) {
		// Locks on the current listener object, then replaces the reference.
		synchronized(listener) {
			listener = (DownloadController) observer;
		}
	}
	
	protected void reportResult(DownloadRequest result) {
		Utils.logInfo(getClass(), "onPostExecute done " + result);
		listener.setRequest(result);
	}
	
	
	@Override
	public void cancelTask(boolean terminate) {
		// Passing true interrupts a running request; onPostExecute is then skipped by AsyncTask.
		cancel(terminate);
	}
	
	/* (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected Object doInBackground(Object... params) {		
		return fetchContentLength((TrackItem[]) params);
	}
	
	@Override
	public boolean equals(Object o) {
		return hashCode() == o.hashCode();
	}
	
	@Override
	public int hashCode() {
		// Every ContentLengthTask has hash code 111, so equals treats any two instances as the
		// same.
		return 111;
	}
	
	@Override
	protected void onPostExecute(Object result) {
		reportResult((DownloadRequest) result);
	}
}
