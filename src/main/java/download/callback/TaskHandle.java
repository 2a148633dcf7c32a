package download.callback;

import app.model.Observer;

/**
 * Lets a running task be rebound, cancelled and matched. TaskKey compares tasks with equals.
 */
public interface TaskHandle {

	public void setListener(Observer listener);

	public void cancelTask(boolean inBackground);

	/**
	 * A task has no on-screen state of its own, and TaskKey.toJson writes every entry, so
	 * re-enabling keeps each one in the saved list.
	 */
	public default void setEnabled(boolean enabled) {
	}

	@Override
	public boolean equals(Object o);

	@Override
	public int hashCode();
}
