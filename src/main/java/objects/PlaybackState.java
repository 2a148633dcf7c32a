/*
 * Collects a media player, the current track, a task id and an optional timer value, and flattens
 * them into a Bundle under fixed keys.
 */
package objects;

import android.media.MediaPlayer;
import android.os.Bundle;

import ctb.iab.models.Track;

public class PlaybackState {

	private MediaPlayer player;
	private Track track;
	private int taskId;
	private Long timerTime;
	
	public PlaybackState(){
	}
	
	/**
	 * The task key is always written, and timerTime only once it has been set. The playing flag,
	 * duration and position are written only with a player, read from it at call time, and trackId
	 * only with a track. Readers must therefore allow for missing keys.
	 */
	public Bundle toBundle(){
		Bundle data = new Bundle();
		data.putInt("task", taskId);
		if(timerTime!=null){
			data.putLong("timerTime", timerTime);
		}
		if(player!=null){
			data.putBoolean("isPLaying", player.isPlaying());
			data.putInt("maxLength", player.getDuration());
			data.putInt("curentPosition", player.getCurrentPosition());
		}
		if(track!=null){
			data.putInt("trackId", track.getId());
		}
		return data;
	}
	
	public void setTaskId(int id){
		taskId=id;
	}
	
	public int getTaskId(){
		return taskId;
	}
	
	public void setTimerTime(long duration){
		timerTime=duration;
	}
	
	public void setPlayer(MediaPlayer player){
		this.player=player;
	}
}
