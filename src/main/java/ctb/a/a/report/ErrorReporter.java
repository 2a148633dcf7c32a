/*
 * Reports uncaught exceptions to a remote service. As the handler, it shows an optional toast,
 * stores the crashing thread and error, and runs its own run() on a new thread. That run queues
 * the error in a JSON file, fetches a server timestamp, posts every stored record encrypted with
 * the app's key, and marks the records sent on success. It then reports the outcome to the
 * settings' ErrorListener.
 */
package ctb.a.a.report;

import android.annotation.SuppressLint;
import android.net.http.AndroidHttpClient;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;

import ctb.a.a.crypt.CryptException;
import ctb.crypto.AppRecord;
import ctb.crypto.ReportSettings;
import ctb.iab.Utils;

@SuppressLint("ShowToast")
public class ErrorReporter extends Thread implements
		Thread.UncaughtExceptionHandler {

	private ReportSettings settings;
	/**
	 * Set by uncaughtException before the worker thread starts, so run() sees them.
	 */
	private Thread uncaughtThread;
	private Throwable uncaughtError;
	/**
	 * Null when no toast text was given.
	 */
	private Toast toast;

	private final String baseUrl = "http://api.reports.example/";

	private final String createErrorsPath = "createErrors?ts=";
	private final String appIdParam = "?app_id=";
	private final String timestampPath = "getTimestamp";
	private final String errorFileName = "error.ctb";
	private final String dataParamName = "data";

	public ErrorReporter(ReportSettings settings, String toastText) {
		this.settings = settings;
		if (toastText != null) {
			toast = Toast.makeText(settings.getContext(), toastText, Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Stores the current error in the error file unless an equal record is
	 * already there. Returns whether there is an unsent record to report.
	 */
	private boolean queueError() throws IOException {
		// Stays false when an equal record is already sent, or when the stored file cannot be
		// parsed. Every JSON failure happens before the flag is set.
		boolean sendError = false;
		String stackTrace = Utils.stackTraceToString(uncaughtError);
		String content = Utils.readFile(settings.getContext(), errorFileName);
		try {
			JSONArray records;
			// A missing or empty file starts a new array.
			if (content != null && content.length() != 0) {
				Utils.logDebug(getClass(),"JSONArray String " + content);
				records = new JSONArray(content);
			} else {
				records = new JSONArray();
			}
			Utils.logDebug(getClass(),"JSONArray " + records.toString());
			AppRecord appRecordCurrent = new AppRecord(
					settings.getAppName(), stackTrace, settings.getAppVersion());
			boolean contains = false;
			// Records count as equal by the MD5 of name plus version, so the stack trace plays no
			// part. A second crash of "Notes" version "2.0" matches the first record, since both
			// hash "Notes2.0".
			String md5Current = Utils.md5(appRecordCurrent.getName() + appRecordCurrent.getVersion());
			if (records.length() > 0) {
				for (int i = 0; i < records.length(); i++) {
					AppRecord appRecord = new AppRecord(records.getJSONObject(i));
					String md5 = Utils.md5(appRecord.getName() + appRecord.getVersion());
					Utils.logDebug(getClass(),md5Current + "_____" + md5);
					if (md5.equalsIgnoreCase(md5Current)) {
						contains = true;
						// A matching record that is still unsent is reported again, without adding
						// a duplicate.
						if (!appRecord.isSent()) {
							sendError = true;
						}
						break;
					}
				}
			}
			if (!contains) {
				records.put(appRecordCurrent.toJson());
				// The whole array is rewritten, not appended.
				Utils.writeFile(settings.getContext(), records.toString(), errorFileName, false);
				sendError = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendError;
	}

	@Override
	public void run() {
		HttpClient httpClient = new DefaultHttpClient();
		try {
			if (queueError()) {
				Utils.logInfo(getClass(),"run ");
				HttpGet httpGet = new HttpGet();
				httpGet.setHeader("Accept-Encoding", "gzip,deflate");
				// The timestamp request gets a one-second read timeout.
				HttpConnectionParams.setSoTimeout(httpClient.getParams(), 1000);
				String url = baseUrl + timestampPath;
				httpGet.setURI(URI.create(url));
				HttpResponse response = httpClient.execute(httpGet);
				// Any other status skips sending and ends with a false callback.
				if (response.getStatusLine().getStatusCode() == 200) {
					InputStream inputStream = AndroidHttpClient.getUngzippedContent(response.getEntity());
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					byte[] buffer = new byte[1024];
					int len;
					while ((len = inputStream.read(buffer)) != -1) {
						baos.write(buffer, 0, len);
					}
					// The request path is the encrypted server timestamp
					url = baseUrl + Crypto.getInstance().encrypt(settings.getCredentials().getKey(), (createErrorsPath + new String(baos.toByteArray())).getBytes());
					// The app id is appended unencrypted as a query parameter after the encrypted
					// path.
					url += appIdParam + String.valueOf(settings.getCredentials().getAppId());
					// The first client is closed before a new AndroidHttpClient takes over the
					// upload. The finally block closes whichever client is current.
					httpClient.getConnectionManager().shutdown();
					httpClient = AndroidHttpClient.newInstance(createErrorsPath);
					HttpPost httpPost = new HttpPost();
					httpPost.setHeader("Accept-Encoding", "gzip,deflate");
					httpPost.setHeader("User-Agent", settings.getUserAgent());
					List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
					// Rereads the file, so the upload holds the record just queued along with
					// every older one, whether sent or not.
					String content = Utils.readFile(settings.getContext(), errorFileName);
					JSONArray array = new JSONArray(content);
					JSONArray arr = new JSONArray();
					for (int i = 0; i < array.length(); i++) {
						arr.put(new AppRecord(array.getJSONObject(i)).toBasicJson());
					}
					// The record list is encrypted as one block and sent as the form field named
					// data.
					String data = Crypto.getInstance().encrypt(settings.getCredentials().getKey(), arr.toString().getBytes());
					params.add(new BasicNameValuePair(dataParamName, data));
					// The upload allows a sixty-second read timeout.
					HttpConnectionParams.setSoTimeout(httpClient.getParams(), 60000);
					httpPost.setURI(URI.create(url));
					httpPost.setEntity(new UrlEncodedFormEntity(params));
					response = httpClient.execute(httpPost);
					// Status 406 is handled the same as 200: the records are marked sent.
					if (response.getStatusLine().getStatusCode() == 200 || response.getStatusLine().getStatusCode() == 406) {
						// Rebuilds every record with its sent flag set. A later crash of an
						// already recorded name and version then no longer triggers an upload.
						JSONArray sentRecords = new JSONArray();
						for (int i = 0; i < array.length(); i++) {
							AppRecord appRecord = new AppRecord(array.getJSONObject(i));
							appRecord.setSent(true);
							sentRecords.put(appRecord.toJson());
						}
						Utils.writeFile(settings.getContext(), sentRecords.toString(), errorFileName, false);
						settings.getErrorListener().onComplete(true, uncaughtThread, uncaughtError);
						// Returning here skips the false callback below, but the finally block
						// still runs.
						return;
					} else {
						Utils.logWarning(getClass(),"resp " + response.getStatusLine().getStatusCode());
						// The error body is read only to be logged.
						ByteArrayOutputStream errorBaos = new ByteArrayOutputStream();
						InputStream errorStream = AndroidHttpClient.getUngzippedContent(response.getEntity());
						while ((len = errorStream.read(buffer)) != -1) {
							errorBaos.write(buffer, 0, len);
						}
						Utils.logWarning(getClass(),"BAOS " + new String(errorBaos.toByteArray()));
					}
				} else {
					Utils.logWarning(getClass(),"HttpResponse " + response.getStatusLine().getStatusCode());
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (CryptException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			// Closes the client's connections, and with them any response stream left open.
			httpClient.getConnectionManager().shutdown();
		}
		// Reached when nothing needed sending, when the server refused, or when a checked
		// exception was caught.
		settings.getErrorListener().onComplete(false, uncaughtThread, uncaughtError);
	}

	@Override
	public void uncaughtException(Thread t, Throwable e) {
		if (toast != null) {
			toast.show();
		}
		uncaughtThread = t;
		uncaughtError = e;
		// A thread of its own for each crash: this one can be started only once.
		new Thread(this).start();
	}
}
