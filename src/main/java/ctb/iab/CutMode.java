/*
 * Selects how many leading fields formatDuration drops from its hh:mm:ss text.
 */
package ctb.iab;

public enum CutMode {
	NORMAL,
	CUT_HOURS,
	CUT_MINUTES;
	
}
