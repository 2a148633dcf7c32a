/*
 * Binds a DatabaseTask to the DownloadItem array it will run on, storing the array as passed.
 * execute hands that same array to the task's execute.
 */
package objects;

import download.DatabaseTask;
import download.model.DownloadItem;

public class QueuedTask {

	private DownloadItem[] requests;
	private DatabaseTask task;
	
	public QueuedTask(DatabaseTask task,DownloadItem... requests){
		this.task=task;
		this.requests=requests;
	}
	
	public DatabaseTask getTask(){
		return task;
	}
	
	public DownloadItem[] getRequests(){
		return requests;
		
	}
	
	public void execute(){
		task.execute(requests);
	}
}
