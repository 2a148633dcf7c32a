package ctb.net.classicmusicformommies.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;

import ctb.iab.Utils;
import ctb.net.classicmusicformommies.R;
import ctb.net.classicmusicformommies.activity.ClassicMusicActivity;

import app.model.ProgressListener;
import objects.PlaybackState;
import objects.TimerAdapter;

import java.io.IOException;

/**
 * Service that handles the directives to start/stop/pause music played
 * by the MediaPlayer. Shows a notification for the current track on request.
 * <br>
 * Connected to the main activity through a Messenger and Handler.
 * @see ClassicMusicActivity
 */
public class MusicService extends Service implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener
, ProgressListener, AudioFocusListener{
	
	/**
	 * Handed to clients in onBind; every incoming request is run by ServiceHandler.
	 */
	final Messenger serviceMessenger = new Messenger(new ServiceHandler(this));	
	
	/**
	 * Set by message 117 from replyTo; nulled whenever a send fails, after which nothing is sent
	 * until the client registers again.
	 */
	Messenger clientMessenger;
	
	/**
	 * Playback offset in milliseconds used by seekTo on the next start; 0 means from the
	 * beginning.
	 */
	int position;
	
	MediaPlayer mediaPlayer = null;
	
	/**
	 * Non-null only while a countdown runs; ServiceHandler uses this to tell a running timer from
	 * a preset count.
	 */
	TimerAdapter timer;
	
	/**
	 * Set by message 123; when false the last 15 seconds only send the fade message and the volume
	 * stays unchanged.
	 */
	boolean isFadeOut = false;
	
	/**
	 * A fixed id makes each updateNotification replace the previous notification.
	 */
	final int notificationId = 12341;
    
    WifiManager.WifiLock wifiLock;
    
    PlayerState playerState = PlayerState.Stopped;
    
    PauseReason pauseReason = PauseReason.UserRequest;
    
    /**
     * Starts without focus; configAndStartMediaPlayer starts playback in every state except
     * NoFocusNoDuck.
     */
    AudioFocusState audioFocusState = AudioFocusState.NoFocusNoDuck;
    
    private NotificationManager notificationManager;
    
    private Notification notification = null;
    
    private AudioFocusHelper audioFocusHelper;
    
    /**
     * Makes sendFadeMessage go out once per countdown; cleared by resetTimer and onFinished.
     */
    private boolean fadeStarted = false;
    
    /**
     * Remaining countdown in ms, updated on every tick and changed by the add and remove minute
     * messages.
     */
    long timerStart = 0;	
	
	long timerInterval = 1000;
		
	@Override
	public IBinder onBind(Intent intent) {
		Utils.logInfo(getClass(),"onBind " + intent);
		// Clients get only the Messenger binder and talk to the service by messages.
		return serviceMessenger.getBinder();
	}
	
	@Override
	public boolean onUnbind(Intent intent) {		
		Utils.logInfo(getClass(),"onUnbind");
		return super.onUnbind(intent);
	}

	// Buffering progress is not used.
	@Override
	public void onBufferingUpdate(MediaPlayer player, int percent) {}

	// Called when media player is done playing the current song.
	@Override
	public void onCompletion(MediaPlayer player) {
		Utils.logInfo(getClass(),"onCompletion");
		/*
		 * Tell activity that it is done
		 */
		cancelNotification();
		// The notification is removed before the client is told the track ended.
		sendPlayComplete();
	}

	// Fired when service is first created.
	@Override
	public void onCreate() {
		Utils.logDebug(getClass(),"Creating service");
		/*
		 * Create the Wifi lock (this does not acquire the lock, this just creates it)
		 */
		wifiLock = ((WifiManager) getSystemService(Context.WIFI_SERVICE))
				.createWifiLock(WifiManager.WIFI_MODE_FULL, "mylock");
		notificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		audioFocusState = AudioFocusState.NoFocusNoDuck;
		// Gives notification a value before the first updateNotification.
		notification = new Notification();
		audioFocusHelper = new AudioFocusHelper(getApplicationContext(), this);
	}

	// Service is being killed.
	@Override
	public void onDestroy() {
		// Stopped is set first; releaseResources also leaves the foreground and frees the Wi-Fi
		// lock.
		playerState = PlayerState.Stopped;
		releaseResources(true);
		giveUpAudioFocus();
		// A running countdown would go on calling back into the stopped service.
		resetTimer();
	}

	// Called if a playback error occurs. Resets the media player.
	@Override
	public boolean onError(MediaPlayer player, int what, int extra) {
		/*
		 * Invoked when there has been an error during an asynchronous operation.
		 */		
		switch (what) {

		case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
			
			Utils.logErrorMessage(getClass(),
					"MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK");
			break;
			
		case MediaPlayer.MEDIA_ERROR_SERVER_DIED:		
			
			Utils.logErrorMessage(getClass(),"MEDIA_ERROR_SERVER_DIED");
			break;
			
		case MediaPlayer.MEDIA_ERROR_UNKNOWN:			
			Utils.logErrorMessage(getClass(),"MEDIA_ERROR_UNKNOWN");
			break;
			
		default:	
			break;
		}

		// Every error code ends the same way: player released and focus dropped.
		playerState = PlayerState.Stopped;
		
		// mediaPlayer becomes null here, so the next play request builds a new one.
		releaseResources(true);
		giveUpAudioFocus();
		Utils.logErrorMessage(getClass(), "Media player error! Resetting.");
		// Returning true marks the error handled, so MediaPlayer does not go on to call
		// onCompletion.
		return true;
	}

	// Called when the media file is ready for playback.
	@Override
	public void onPrepared(MediaPlayer player) {
		Utils.logInfo(getClass(),"onPrepared Listener");
		playerState = PlayerState.Playing;
		// Focus is requested before configAndStartMediaPlayer, which starts the player only with
		// focus.
		tryToGetAudioFocus();
		configAndStartMediaPlayer();
	}

	// Prepares the media player.
	private void initialiseMediaPlayer(String trackurl) {
		Utils.logInfo(getClass(),"initialiseMPlayer " + trackurl + " position:" + position);
		/*
		 * If there is no sd card then we will not be able to cache
		 */
		try {
			// Returning here skips prepare, so onPrepared never fires; an IOException from the
			// check is only logged and setup goes on.
			if(Utils.getCacheFolder(getApplicationContext()) == null) {
				Utils.logInfo(getClass(),"NO SD CARD WILL NOT PLAY");
				return;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			/*
			 * Set the volume on both channels in case it was
			 * lowered during the fade out
			 */
			mediaPlayer.setVolume(1.0f, 1.0f);
			// setDataSource needs an idle player; processPlayRequest calls
			// createMediaPlayerIfNeeded first, which resets a reused one.
			mediaPlayer.setDataSource(trackurl);
			// Returns at once; playback begins later in onPrepared.
			mediaPlayer.prepareAsync();
			mediaPlayer.setOnBufferingUpdateListener(this);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnErrorListener(this);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			
		} catch (IllegalArgumentException e) {
			
			e.printStackTrace();
			// A source that cannot be set never prepares: reset and drop the focus as onError does.
			onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			
		} catch (IllegalStateException e) {			
			e.printStackTrace();						
			onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		} catch (Exception e) {			
			e.printStackTrace();			
			onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}	
	}
	
    final void sendSeekBarUpdate() {
    	
    	if (clientMessenger != null) {
			try {	
				
				PlaybackState state = new PlaybackState();
				state.setPlayer(mediaPlayer);				
				state.setTaskId(121);
				// what is the PlaybackState task id, and the data is its bundle.
				Message m = Message.obtain(null,state.getTaskId());	
				m.setData(state.toBundle());			
				clientMessenger.send(m);
				
			} catch (RemoteException e) {				
				e.printStackTrace();
				clientMessenger = null;
			} 
		}
	}
	
    private void sendSeekBarInit() {
    	Utils.logInfo(getClass(),"initSeekBar " + clientMessenger);
    	
    	if (clientMessenger != null) {
			try {
				
				PlaybackState state = new PlaybackState();
				state.setPlayer(mediaPlayer);
				state.setTaskId(120);
				Message m = Message.obtain(null,state.getTaskId());	
				m.setData(state.toBundle());			
				clientMessenger.send(m);
				
			} catch (RemoteException e) {
				
				e.printStackTrace();
				clientMessenger = null;
				
			} 
		}
	}
	
	private void sendPlayComplete() {
		
		Utils.logInfo(getClass(),"sendOnPlayComplete ");
		
		if (clientMessenger != null) {
			try {
				
				PlaybackState state = new PlaybackState();
				state.setTaskId(118);
				state.setPlayer(mediaPlayer);				
				// Only the what code reaches the client; no bundle is attached here.
				Message m = Message.obtain(null,state.getTaskId());
				clientMessenger.send(m);
				
			} catch (RemoteException e) {				
				e.printStackTrace();
				clientMessenger = null;
			} 
		}
	}
	
	private void sendFadeMessage() {
		
		if (clientMessenger != null) {
			try {
				
				PlaybackState state = new PlaybackState();
				state.setTaskId(126);
				
				// Carries only the what code, no bundle.
				Message m = Message.obtain(null,state.getTaskId());
				clientMessenger.send(m);
				
			} catch (RemoteException e) {				
				e.printStackTrace();
				clientMessenger = null;
			} 
		}
	}
	
	private void sendStopMessage() {
		
		if (clientMessenger != null) {
			try {
				
				PlaybackState state = new PlaybackState();
				state.setTaskId(127);
				
				// Carries only the what code, no bundle.
				Message m = Message.obtain(null,state.getTaskId());
				clientMessenger.send(m);
				
			} catch (RemoteException e) {				
				e.printStackTrace();
				clientMessenger = null;
			} 
		}
	}
	
	final void sendTimerTick(long millis) {
		
		Utils.logInfo(getClass(),"sendTimerTick "  + millis);
		
		if (clientMessenger != null) {
			try {
				
				PlaybackState state = new PlaybackState();
				state.setTaskId(125);
				// Remaining ms goes in the bundle, e.g. 75000 for 1 min 15 s.
				state.setTimerTime(millis);
				
				Message m = Message.obtain(null,state.getTaskId());	
				m.setData(state.toBundle());			
				clientMessenger.send(m);
				
			} catch (RemoteException e) {				
				e.printStackTrace();
				clientMessenger = null;
			}	
		}
	}
    

	/*
	 * Starts/restarts the MediaPlayer respecting the current audio focus state.
	 * If we have focus, it plays at full volume from the saved position; if we
	 * don't have focus, it pauses the MediaPlayer and remembers the position.
     */     
	void configAndStartMediaPlayer() {
		
		Utils.logInfo(getClass(),"configAndStartMediaPlayer");
		
		if( mediaPlayer != null) {
		
			// Only NoFocusNoDuck pauses; NoFocusCanDuck falls through to the else branch and plays
			// at full volume like Focused.
			if ( audioFocusState == AudioFocusState.NoFocusNoDuck) {
				
				
				if (mediaPlayer.isPlaying()) {
					playerState = PlayerState.Paused;
					// The offset is saved before pausing so the next start seeks back to it.
					position = mediaPlayer.getCurrentPosition();
					mediaPlayer.pause();
				}
			}
			else {
				
				/*
				 * Have audio focus, so play fully
				 */
				if(!mediaPlayer.isPlaying()) {				
					/*
					 * set volume level on both channels
					 */					
					mediaPlayer.setVolume(1.0f, 1.0f);
					playerState = PlayerState.Playing;
					// Resumes from the saved offset; a new play request sets position to 0 first.
					mediaPlayer.seekTo(position);	
					mediaPlayer.start();
					Utils.logInfo(getClass(),"after start " + mediaPlayer.getDuration());
					// The seek bar init is sent only when playback actually starts here.
					sendSeekBarInit();
				}
			}
		}						
	}
	
	// Releases resources used by the service for playback. 
	void releaseResources(boolean releaseMediaPlayer) {
		
		// Foreground state is dropped even when the player is kept.
		stopForeground(true);		
		/*
		 * release the MediaPlayer resources now that we don't need it anymore
		 */
		if(releaseMediaPlayer && mediaPlayer != null) {
						
			// After pause, reset and release the old instance is unusable, so the field is
			// cleared. Only a playing player may pause: one in error or still preparing throws.
			if (mediaPlayer.isPlaying())
				mediaPlayer.pause();
			mediaPlayer.reset();
		    mediaPlayer.release();
		    mediaPlayer = null;
		}
		/*
		 * Release the Wi-Fi lock if it is held
		 */
		if (wifiLock.isHeld()) {
			wifiLock.release(); 
		}
	}
	
	// Releases the notification created by the service.
	void cancelNotification() {
		Utils.logInfo(getClass(),"cancelNotification");
		// cancelAll removes every notification of this app, not only notificationId.
		notificationManager.cancelAll();
	}
	

	/*
	 * Updates the content of the notification
	 */
	void updateNotification(String title, String trackName, int artistId, int trackId) {
		Utils.logInfo(getClass(),"updateNotification " + artistId + " track " + trackId);
		String ticker = title + " - " + trackName;
	    long when =  System.currentTimeMillis();   
	    Context context = getApplicationContext();
	    Utils.logInfo(getClass(), trackId+"");
	    PendingIntent contentIntent;
	    Intent intent = new Intent(MusicService.this, ClassicMusicActivity.class);	
	    intent.putExtra("artistId", artistId);
	    intent.putExtra("trackId", trackId);
	    // SINGLE_TOP with CLEAR_TOP brings back the running activity with the new extras instead
	    // of stacking another.
	    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras
	    // with the latest track's.
	    contentIntent = PendingIntent.getActivity(MusicService.this, 0, 
		    				intent,PendingIntent.FLAG_UPDATE_CURRENT);		    
	    NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		// setAutoCancel dismisses the notification when tapped.
		builder.setSmallIcon(R.drawable.icon).setTicker(ticker).setWhen(when)
					.setAutoCancel(true)
					.setContentIntent(contentIntent)
					.setContentTitle(title)
					.setContentText(trackName);		
		notification = builder.build();
		notificationManager.notify(notificationId, notification);
	}

	// Abandons the audio focus.
	void giveUpAudioFocus() {
		// The state changes only when abandoning is granted; otherwise it stays Focused.
		if (audioFocusState == AudioFocusState.Focused && audioFocusHelper != null 
				&& audioFocusHelper.abandonFocus()) {
			Utils.logInfo(getClass(),"giveUpAudioFocus to NoFocusNoDuck");
			audioFocusState = AudioFocusState.NoFocusNoDuck;
		}
	}

	// Requests the audio focus.
	void tryToGetAudioFocus() {
		// No request when already focused; on refusal the state stays as it was.
		if (audioFocusState != AudioFocusState.Focused && audioFocusHelper != null 
				&& audioFocusHelper.requestFocus()) {
			Utils.logInfo(getClass(),"tryToGetAudioFocus to Focused");
			audioFocusState = AudioFocusState.Focused;
		}
	}

	// AudioFocusListener methods start here
	@Override
	public void onAudioFocusGained() {
		Utils.logInfo(getClass(),"gained audio focus");
		audioFocusState = AudioFocusState.Focused;
		// Starts the player from position if it exists and is not already playing.
		configAndStartMediaPlayer();
	}

	@Override
	public void onAudioFocusLost() {
		/*
		 * We've lost audio focus, so pause playback if it is playing.
		 */ 
		Utils.logInfo(getClass(),"lost audio focus");
		audioFocusState = AudioFocusState.NoFocusNoDuck;
		if(mediaPlayer != null && mediaPlayer.isPlaying()) {
			// With the state now NoFocusNoDuck, this saves the position and pauses.
			configAndStartMediaPlayer();
		}		
	}
	
	@Override
	public void onProgress(long progress) {
		
		// progress is the remaining time in ms; storing it lets the minute messages adjust from
		// the live value.
		timerStart = progress;		
		/*
		 * Start fade out within 15 seconds of expiry
		 */
		if(progress < 15000) {
			
			if(!fadeStarted) {
				fadeStarted = true;	
				sendFadeMessage();
			}
			
			if(isFadeOut) {
				/*
				 * Lower the volume by 0.12 for each second
				 * the timer runs down
				 */
				float sub = ((float)(10 - progress /1000) * 0.12f);
				
				// Kept within 0..1: full until 10 s are left, silent in the last 2 s.
				float volume =  Math.max(0f, Math.min(1.0f, 1.0f - sub));			
				
				if(mediaPlayer != null) {
					/*
					 * set volume level on both channels
					 */					
					if(mediaPlayer.isPlaying()) {
						/*
						 * Can't set if paused
						 */						
						mediaPlayer.setVolume(volume, volume);
					}
				}
			}			
		}			
		// A tick goes to the client on every call, fading or not.
		sendTimerTick(progress);
	}
	
	public void resetTimer() {
		// Clears all countdown state; later minute changes then adjust a preset count from 0.
		fadeStarted = false;
		isFadeOut = false;
		timerStart = 0;
		if(timer != null) {
			timer.cancel();
		}
		timer = null;
	}
	
	@Override
	public void onFinished() {
		// timer is not cancelled here; timerStart keeps the last tick value.
		fadeStarted = false;
		isFadeOut = false;		
		timer = null;
		sendStopMessage();
	}
	
	public void startTimer(long millis, long interval) {
		Utils.logInfo(getClass(),"startTimer " + millis  +  " " + interval + " " + isFadeOut);		
		// The earlier countdown is cancelled first so two never tick at once.
		if(timer != null) {
			timer.cancel();
			
		}
		timer = new TimerAdapter(millis, interval,this);
		timer.start();
	}
	
	void processPlayRequest(final String trackUrl)  {
		
		Utils.logInfo(getClass(),"processPlayRequest ");
		/*
		 * We got request to play something.
		 */
		tryToGetAudioFocus();
		// Order matters: focus, then an idle player, then the new data source.
		createMediaPlayerIfNeeded();
		initialiseMediaPlayer(trackUrl);
	}
	
	void pausePlayback(boolean pause) {
		
		if(playerState == PlayerState.Playing) {
			
			if(mediaPlayer != null) {
				
				// true keeps the offset for a resume; false rewinds to 0.
				if(pause) {
					position = mediaPlayer.getCurrentPosition();
				}
				else {
					position = 0;
				}
								
				mediaPlayer.pause();
				
				playerState = PlayerState.Paused;
				
				giveUpAudioFocus();			
			}
		}
	}
	
	void resumePlayback() {
		
		// Only a Paused player resumes; configAndStartMediaPlayer then seeks to position.
		if(playerState == PlayerState.Paused && mediaPlayer != null) {
			
			tryToGetAudioFocus();
			configAndStartMediaPlayer();
		}
	}
	
	// Makes sure the media player exists and has been reset. This will create the
	// media player
	// if needed, or reset the existing media player if one already exists.
	void createMediaPlayerIfNeeded() {
		
		Utils.logInfo(getClass(),"createMediaPlayerIfNeeded");
		
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			/*
			 * keep the CPU from sleeping when we're playing. 
			 * w/ WakeLock
			 */
			mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnErrorListener(this);
		} else {
			// reset returns a reused player to idle so setDataSource can be called again.
			mediaPlayer.reset();
		}
	}
}
