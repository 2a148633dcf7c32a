/*
 * Mutable progress snapshot for one IdLabel job, where progress and max both start at 0 until set.
 * DownloadTask sets progress as a percentage.
 */
package objects;

import app.model.IdLabel;

public class ProgressInfo {

	private int progress;
	private int max;
	private IdLabel task;
	
	public ProgressInfo(IdLabel task){
		this.task=task;
	}
	
	public int getProgress(){
		return progress;
	}
	
	public void setProgress(int progress){
		this.progress=progress;
	}
	
	public int getMax(){
		return max;
	}
	
	public void setMax(int max){
		this.max=max;
	}
	
}
