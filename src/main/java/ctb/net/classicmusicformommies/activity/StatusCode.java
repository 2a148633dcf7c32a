package ctb.net.classicmusicformommies.activity;

/**
 * Selects which alert showAlert builds.
 */
public enum StatusCode {
	ERROR, IN_APP_DETECTED, CAN_NOT_CONNECT_IAB, TIMER, CATEGORY_INFO
}
