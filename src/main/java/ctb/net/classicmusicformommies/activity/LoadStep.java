package ctb.net.classicmusicformommies.activity;

/**
 * Selects the message and cancelability of the progress dialog.
 */
public enum LoadStep {
	GET_INFORMATION, DOWNLOADING, UNZIPPING, GET_DB_OBJECT, GET_DATA_FROM_DB, VALIDATIN_PURCHASE, WAIT
}
