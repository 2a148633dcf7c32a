package ctb.net.classicmusicformommies.service;

/**
 * Represents the service state
 * The MediaPlayer can be in several states:
 * Stopped
 * Preparing
 * Playing
 * Paused
 */
enum PlayerState {
    Stopped,
    Preparing,
    /**
     * Set in onPrepared and on start; pausePlayback acts only in this state.
     */
    Playing,  
    Paused
}
