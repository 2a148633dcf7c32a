// Stand-in for the outside analytics SDK (no registry serves this package): builds the
// fields of one analytics hit as a plain map.
package com.google.analytics.tracking.android;

import java.util.LinkedHashMap;
import java.util.Map;

public class MapBuilder {

	public static final String HIT_TYPE = "hitType";
	public static final String EVENT_CATEGORY = "eventCategory";
	public static final String EVENT_ACTION = "eventAction";
	public static final String EVENT_LABEL = "eventLabel";
	public static final String EVENT_VALUE = "eventValue";

	private final Map<String, String> fields = new LinkedHashMap<String, String>();

	private MapBuilder() {
	}

	/** An event hit; label and value may be null and are then left out. */
	public static MapBuilder createEvent(String category, String action, String label, Long value) {
		MapBuilder builder = new MapBuilder();
		builder.set(HIT_TYPE, "event");
		builder.set(EVENT_CATEGORY, category);
		builder.set(EVENT_ACTION, action);
		builder.set(EVENT_LABEL, label);
		builder.set(EVENT_VALUE, value == null ? null : value.toString());
		return builder;
	}

	/** Sets a field; a null value removes it. */
	public MapBuilder set(String key, String value) {
		if (value == null) {
			fields.remove(key);
		} else {
			fields.put(key, value);
		}
		return this;
	}

	/** A new map holding the fields set so far. */
	public Map<String, String> build() {
		return new LinkedHashMap<String, String>(fields);
	}
}
