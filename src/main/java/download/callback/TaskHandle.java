package download.callback;

import app.model.Observer;

/**
 * Lets a running task be rebound, cancelled and matched. TaskKey compares tasks with equals.
 */
public interface TaskHandle {

	public void setListener(Observer listener);

	public void cancelTask(boolean inBackground);

	@Override
	public boolean equals(Object o);

	@Override
	public int hashCode();
}
