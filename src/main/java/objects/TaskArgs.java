/*
 * Gathers arguments for a playback task command and flattens them into a Bundle. These are the
 * task id, url, seek value, optional timer start and interval, fade-out flag and track details.
 */
package objects;

import android.os.Bundle;

import ctb.iab.models.Track;
import ctb.iab.Utils;

public class TaskArgs {

	private String url;
	private int taskId;
	private int seekValue;
	private Long timerStart;
	private Long timerInterval;
	private Track track;
	private Boolean fadeOut;
	public TaskArgs(){
	}
	
	public TaskArgs(int taskId){
		this.taskId=taskId;
	}
	
	public void setTaskId(int id){
		taskId=id;
	}
	
	public void setTimerInterval(long timeInterval){
		timerInterval=timeInterval;
	}
	
	public void setTrack(Track track){
		this.track=track;
	}
	
	public void setFadeOut(Boolean fadeOut){
		this.fadeOut=fadeOut;
	}
	
	public void setUrl(String url){
		this.url=url;
	}
	
	public int getTaskId(){
		return taskId;
	}
	
	
	public void setSeekValue(int seekValue){
		this.seekValue=seekValue;
	}
	
	public void setTimerStart(long millis){
		timerStart=millis;
	}
	
	/**
	 * The task, url and seekValue keys are always written, with seekValue defaulting to 0. The
	 * boxed fields are written only once set, so a reader finds their keys absent instead of 0 or
	 * false. A set track adds its id, author id, length and name, and its id is logged.
	 */
	public Bundle toBundle(){
		
		Bundle bundle = new Bundle();
		bundle.putInt("task", taskId);
		bundle.putString("url", url);
		bundle.putInt("seekValue", seekValue);
		if(timerStart!=null){
			bundle.putLong("timerStart", timerStart);
		}
		if(timerInterval!=null){
			bundle.putLong("timerInterval", timerInterval);
		}
		if(fadeOut!=null){
			bundle.putBoolean("isFadeOut", this.fadeOut);
		}
		if(track!=null){
			Utils.logInfo(getClass(), track.getId()+"");
			bundle.putInt("trackId", track.getId());
			bundle.putInt("artistId", track.getAuthorId());
			bundle.putString("trackLenght", track.getLength());
			bundle.putString("trackName", track.getTrackName());
		}
		return bundle;
	}
	
}
