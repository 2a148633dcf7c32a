package ctb.net.classicmusicformommies.service;

/**
 * Indicates whether the client of MusicPlayerService
 * has audio focus.
 */
enum AudioFocusState {
	/*
	 * No focus, nor the possibility to duck on focus loss
	 */
    NoFocusNoDuck,
    /*
     * No focus, but possible to go to low volume instead of stopping
     */
    NoFocusCanDuck,   
    /*
     * We have full audio focus
     */
    Focused
}
