package ctb.net.classicmusicformommies.service;

/**
 * Indicates the reason for having paused playback.
 * Initialised to UserRequest.
 */
enum PauseReason {
	/*
	 * Paused by user request, we do not 
	 * automatically resume on audio focus gain
	 */
    UserRequest,
    FocusLoss
}
