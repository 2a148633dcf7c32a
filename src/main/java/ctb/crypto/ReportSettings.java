package ctb.crypto;

import android.content.Context;

import ctb.a.a.listener.ErrorListener;

/**
 * Settings a caller builds for ErrorReporter: where the crash file lives, how the report names the
 * app, the key it is encrypted with, the agent it is sent as and who hears the outcome.
 */
public class ReportSettings {

	private Context context;
	private String appName;
	private String appVersion;
	private KeyInfo credentials;
	private String userAgent;
	private ErrorListener errorListener;

	public ReportSettings(Context context, String appName, String appVersion,
			KeyInfo credentials, String userAgent, ErrorListener errorListener) {
		this.context = context;
		this.appName = appName;
		this.appVersion = appVersion;
		this.credentials = credentials;
		this.userAgent = userAgent;
		this.errorListener = errorListener;
	}

	public Context getContext() {
		return context;
	}

	public String getAppName() {
		return appName;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public KeyInfo getCredentials() {
		return credentials;
	}

	public String getUserAgent() {
		return userAgent;
	}

	public ErrorListener getErrorListener() {
		return errorListener;
	}
}
