/*
 * Wraps the system AudioManager to request and abandon music-stream audio focus, registering
 * itself as the focus-change callback. System focus changes are collapsed into two events on the
 * AudioFocusListener given at construction: any of the three loss kinds becomes onAudioFocusLost
 * and AUDIOFOCUS_GAIN becomes onAudioFocusGained. requestFocus and abandonFocus return true only
 * when the system answers AUDIOFOCUS_REQUEST_GRANTED.
 */
package ctb.net.classicmusicformommies.service;

import android.content.Context;
import android.media.AudioManager;

/**
 * Class to handle audio focus for the Music Player Service
 */
public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener{
	
	AudioManager audioManager;
    /**
     * Receiver of the collapsed focus events; if null, onAudioFocusChange returns without doing
     * anything.
     */
    AudioFocusListener listener;
    
    public AudioFocusHelper(Context ctx, AudioFocusListener listener) {
        this.audioManager = (AudioManager)ctx.getSystemService(Context.AUDIO_SERVICE);
        this.listener = listener;
    }
    
    public boolean requestFocus() {        
        // The same object is passed when abandoning, so the system matches both calls to one
        // registration.
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
        		audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
    }
	
    public boolean abandonFocus() {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == 
        							audioManager.abandonAudioFocus(this);
    }
	
    /*
     * (non-Javadoc)
     * @see android.media.AudioManager.OnAudioFocusChangeListener#onAudioFocusChange(int)
     * Any loss of focus (permanent, transient or transient with ducking)
     * is reported as lost; AUDIOFOCUS_GAIN is reported as gained.
     */
	@Override
	public void onAudioFocusChange(int focusChange) {
		if(listener == null) {
			return;
		}		
        switch (focusChange) {       
        
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                listener.onAudioFocusLost();
                break;
                
       case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                listener.onAudioFocusLost();
                break;
                
       case AudioManager.AUDIOFOCUS_LOSS:
                listener.onAudioFocusLost();
                break;
        case AudioManager.AUDIOFOCUS_GAIN:
                listener.onAudioFocusGained();
                break;               
        default:
                break;
        }
	}
	
	
}
