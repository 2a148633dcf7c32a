/*
 * Process-wide list of names with a case-insensitive membership test.
 */
package ctb.a.a.report;

import java.util.ArrayList;
import java.util.Iterator;

public class ErrorLog {

	private static ErrorLog instance;
	private ArrayList<String> names = new ArrayList<String>();

	private ErrorLog() {
	}

	public static ErrorLog getInstance() {
		if (instance == null) {
			instance = new ErrorLog();
		}
		return instance;
	}

	/**
	 * Linear scan that stops at the first match. An empty list or a null argument gives false.
	 */
	public boolean containsIgnoreCase(String s) {
		boolean contains = false;
		for (Iterator<String> it = names.iterator(); it.hasNext();) {
			String str = it.next();
			if (str.equalsIgnoreCase(s)) {
				contains = true;
				break;
			}
		}
		return contains;
	}
}
