/*
 * Identifies a task by its handle and album id, which equals compares and hashCode combines.
 * toJson saves the album id and the handle's hash code. For a DownloadTask that hash is always
 * 112, so only the album id tells such entries apart.
 */
package download.model;

import download.callback.TaskHandle;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskKey {

	public TaskHandle task;
	public int albumId;
	public TaskKey(TaskHandle task,int albumId){
		this.task=task;
		this.albumId=albumId;
	}
	
	public JSONObject toJson() throws JSONException{
		JSONObject data = new JSONObject();
		data.put("albumID", albumId);
		data.put("taskHash", task.hashCode());
		return data;
	}
	
	@Override
	public boolean equals(Object o) {
		boolean equal=false;
		if(o instanceof TaskKey){
			TaskKey other = (TaskKey) o;
			if((other.albumId==albumId) && other.task.equals(task)){
				equal=true;
			}
		}
		return equal;
	
	}

	@Override
	public int hashCode() {
		// Built from the same two parts equals compares.
		return 31 * albumId + task.hashCode();
	}
}
