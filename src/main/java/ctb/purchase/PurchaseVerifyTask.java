/*
 * Checks each purchase with a remote service in the background and reports the outcome to a
 * VerificationListener. For every PurchaseData it fetches a timestamp by GET, builds a POST URL
 * from the check path plus that timestamp encrypted with the KeyInfo key, posts the encrypted
 * purchase JSON as form field "data", and decrypts the reply to read its "valid" flag. Each
 * purchase's data JSON, with "valid" added, goes into one VerificationResult, and a failed
 * purchase also has its SKU recorded as an error. doInBackground runs the loop off the UI thread,
 * and onPostExecute hands the result to the listener.
 */
package ctb.purchase;

import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;

import ctb.a.a.crypt.CryptException;
import ctb.a.a.report.Crypto;
import ctb.crypto.KeyInfo;
import ctb.purchase.data.PurchaseData;
import ctb.purchase.data.VerificationResult;
import ctb.purchase.listener.VerificationListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseVerifyTask extends AsyncTask
{
	private  final String dataKey = "data";
	private  final String baseUrl = "http://api.service.example/";
	private  final String timestampUrl = baseUrl + "getTimestamp";
	private  final String checkPath = "checkInAppPurchase?type=android&ts=";
	private  final String appIdParam = "?app_id=";
	private VerificationListener listener;

	/**
	 * Obtained once per task and used for every encrypt and decrypt call.
	 */
	private Crypto cipher;
	private KeyInfo keyInfo;

	public PurchaseVerifyTask(VerificationListener listener, KeyInfo keyInfo) {
		this.listener = listener;
		this.keyInfo = keyInfo;
		cipher = Crypto.getInstance();
	}

    protected VerificationResult verifyPurchases(PurchaseData... purchases) {
    	VerificationResult result = new VerificationResult();
        JSONObject jObj = null;
        for (PurchaseData purchase : purchases) {
        	try {
				jObj = new JSONObject(purchase.getData());
				// "valid" is preset to false, so a non-200 timestamp reply or any caught failure
				// after this point still records the purchase as not valid.
				jObj.put("valid", false);
				HttpClient httpclient = new DefaultHttpClient();

				HttpGet getTest = new HttpGet();
				getTest.setHeader("Accept-Encoding", "gzip,deflate");

				// Sets a 10-second socket read timeout on this iteration's own client.
				HttpConnectionParams.setSoTimeout(httpclient.getParams(), 10*1000);

				URI uri = URI.create(timestampUrl);
				getTest.setURI(uri);
				
				HttpResponse responseGet = httpclient.execute(getTest);
				if (responseGet.getStatusLine().getStatusCode() == 200){
					ByteArrayOutputStream bb = new ByteArrayOutputStream();
					byte[] buffer = new byte[1024];
					int readed;
					// The timestamp reply goes through getUngzippedContent because the request
					// advertised gzip and deflate.
					InputStream is = AndroidHttpClient.getUngzippedContent(responseGet.getEntity());
					while ((readed = is.read(buffer)) != -1){
						bb.write(buffer, 0, readed);
					}
					// the server timestamp is encrypted into the check URL
					String timestamp = new String(bb.toByteArray());
					// The check path and timestamp are encrypted together, so the server sees only
					// cipher text followed by the plain app_id parameter.
					String postTo = baseUrl + 
							cipher.encrypt(keyInfo.getKey(), (checkPath+timestamp).getBytes())
							+ appIdParam + keyInfo.getAppId();
					// The whole purchase, signature and public key included, is encrypted for the
					// "data" form field.
					String currData = cipher.encrypt(keyInfo.getKey(), purchase.toJsonString().getBytes());
					
					List<NameValuePair> nameValuePairs = new LinkedList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair(dataKey, currData));
					HttpPost httpPost = new HttpPost();
					httpPost.setURI(URI.create(postTo));
					httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					HttpResponse response = httpclient.execute(httpPost);
					ByteArrayOutputStream responseStream = new ByteArrayOutputStream();
					InputStream resp = response.getEntity().getContent();
					while ((readed = resp.read(buffer)) != -1){
						responseStream.write(buffer, 0, readed);
					}
					
					String respData = new String(responseStream.toByteArray());
					// The POST reply is read raw, decrypted as a string and parsed; a missing
					// "valid" key throws JSONException and takes the error path.
					JSONObject json = new JSONObject(cipher.decryptString(keyInfo.getKey(), respData));
					jObj.put("valid", json.getBoolean("valid"));
				}

    		    // Reached both on success and on a non-200 timestamp reply; the latter adds the
    		    // result with valid false but no error entry.
    		    result.addResult(jObj.toString());
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			    result.addResult(jObj.toString());
				result.addError(purchase.getSku());
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			    result.addResult(jObj.toString());
				result.addError(purchase.getSku());
			} catch (IOException e) {
				e.printStackTrace();
			    result.addResult(jObj.toString());
				result.addError(purchase.getSku());
			} catch (CryptException e) {
				e.printStackTrace();
			    result.addResult(jObj.toString());
				result.addError(purchase.getSku());
			} catch (JSONException e) {
				e.printStackTrace();
			    result.addResult(jObj.toString());
				result.addError(purchase.getSku());
			}
        }
        return result;
    }
    
    protected void notifyListener(VerificationResult result) {
    	listener.onVerificationComplete(result);
    }
    
    @Override
	protected Object doInBackground(Object... params) {
		return verifyPurchases((PurchaseData[])params);
	}
    
    @Override
    protected void onPostExecute(Object result) {
    	// Runs on the UI thread after doInBackground returns, delivering the result to the
    	// listener.
    	notifyListener((VerificationResult)result);
    }
}
