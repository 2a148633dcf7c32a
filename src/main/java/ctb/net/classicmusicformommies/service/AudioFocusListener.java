package ctb.net.classicmusicformommies.service;

/**
 * Audio focus listener framework
 * <br>
 * All the audio focus listener can implement
 * to suscribe itself to the audio focus events
 */
public interface AudioFocusListener {
	
	/**
	 * Called for every kind of loss, transient or permanent.
	 */
	public void onAudioFocusLost();
	
	public void onAudioFocusGained();
}
