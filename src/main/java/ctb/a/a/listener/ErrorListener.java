/*
 * Callback told when a crash report attempt ends, and whether the report was delivered.
 */
package ctb.a.a.listener;

public interface ErrorListener {

	void onComplete(boolean sent, Thread thread, Throwable throwable);
}
