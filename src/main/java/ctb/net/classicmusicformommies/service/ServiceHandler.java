/*
 * Turns messages sent to MusicService's messenger, keyed on msg.what, into calls on the service or
 * writes to its fields: client registration, play, pause, stop, resume, seek, notification and the
 * countdown timer. Replies from the service go nowhere until a 117 message supplies replyTo, since
 * its send methods skip a null clientMessenger.
 */
package ctb.net.classicmusicformommies.service;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import ctb.iab.Utils;

@SuppressLint("HandlerLeak") 
class ServiceHandler extends Handler {
	
	final MusicService service;

	@Override
	public void handleMessage(Message msg) {
		
		switch (msg.what) {

		case 117:
			
			// replyTo becomes the target of all later updates; a null replyTo silences them.
			service.clientMessenger = msg.replyTo;
			break;
			
		case 111:
			// Resets the resume point, since the start after onPrepared seeks to position.
			service.position = 0;
			String trackUrl = msg.getData().getString("url");	
			
			Utils.logInfo(MusicService.class,"PLAY ::::::::  " + trackUrl);
			
			service.processPlayRequest(trackUrl);
			
			break;
			
		case 122:
			service.sendSeekBarUpdate();
			break;
			
		case 113:
			
			Utils.logInfo(MusicService.class, "PAUSE");
			// true keeps the current position for a later resume; 112 passes false so position
			// drops to 0.
			service.pausePlayback(true);
			break;
			
		case 112:
			
			Utils.logInfo(MusicService.class, "STOP");
			service.pausePlayback(false);
			break;
			
		case 115:
			
			Utils.logInfo(MusicService.class, "RESUME");
			service.resumePlayback();
			break;
			
		case 119:
			
			service.cancelNotification();
			break;	
			
		case 116:
			
			String title = msg.getData().getString("trackName");
			
			service.updateNotification("Playing:",title, msg.getData().getInt("artistId"),
					msg.getData().getInt("trackId"));
			break;
	
		case 123:			
			// Fields are stored before startTimer so onProgress sees the new isFadeOut from the
			// first tick.
			service.timerStart = msg.getData().getLong("timerStart");
			service.isFadeOut = msg.getData().getBoolean("isFadeOut");
			service.timerInterval = msg.getData().getLong("timerInterval");
			service.startTimer(service.timerStart, service.timerInterval);			
			break;
			
		case 124:
			service.resetTimer();
			break;
			
		case 129:
			/*
			 * Remove 1 minute
			 */
			if(service.timer != null) {
				// Only shortens when more than 75000 ms remain, leaving over 14000 ms; e.g. 120000
				// ms restarts at 59000 ms, 61000 less.
				if(service.timerStart > (15000 + 60000)) {
					service.timerStart = service.timerStart  - (60000 + 1000);
					service.startTimer(service.timerStart, 1000);					
				}
			}
			else {
				/*
				 * No timer yet.. we just set the visual count so user knows
				 * it is set.
				 */
				service.timerStart = Math.max(0, service.timerStart  - (60000));
				service.sendTimerTick(service.timerStart);
			}
			break;
			
		case 128:
			/*
			 * Add 1 minute
			 */
			
			if(service.timer != null) {
				// A running timer restarts 59000 ms later, e.g. 30000 ms becomes 89000 ms, always
				// with a 1000 ms interval.
				service.timerStart = service.timerStart  + (60000 - 1000);
				service.startTimer(service.timerStart, 1000);					
			}
			else {
				/*
				 * No timer yet.. we just set the visual count so user knows
				 * it is set.
				 */
				
				service.timerStart = service.timerStart  + (60000);
				service.sendTimerTick(service.timerStart);
			}
			break;
			
		case 114:
			
			if (service.mediaPlayer != null) {
				// While not playing, the seek is saved in position and applied by seekTo when
				// configAndStartMediaPlayer next starts playback.
				if (!service.mediaPlayer.isPlaying()) {
					service.position = msg.getData().getInt("seekValue");
				}
				else {
					service.mediaPlayer.seekTo(msg.getData().getInt("seekValue"));
				}
			}
			
			break;
		default:
			break;
		}

		super.handleMessage(msg);
	}

	ServiceHandler(MusicService service) {
		
		super();		
		this.service = service;
	}

}
