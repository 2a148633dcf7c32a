// Stand-in for the outside analytics SDK (no registry serves this package): one tracker per
// process that keeps the hits it is sent in a local list and sends nothing over the network.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EasyTracker {

	private static EasyTracker instance;

	private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

	private EasyTracker() {
	}

	public static synchronized EasyTracker getInstance(Context context) {
		if (instance == null) {
			instance = new EasyTracker();
		}
		return instance;
	}

	/** Records a copy of the hit's fields. */
	public synchronized void send(Map<String, String> fields) {
		if (fields != null) {
			hits.add(new LinkedHashMap<String, String>(fields));
		}
	}

	/** Does nothing: no session is tracked. */
	public void activityStart(Activity activity) {
	}

	/** Does nothing: no session is tracked. */
	public void activityStop(Activity activity) {
	}
}
