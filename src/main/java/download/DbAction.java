/*
 * Selects which query, update or seeding step DatabaseTask runs for a request.
 */
package download;

public enum DbAction {

	GET_DB_OBJECT, 
	GET_AUTHORS, UPDATE_DATA_IN_AUTHORS, 
	GET_TRACKS, GET_TRACKS_BY_AUTHOR, UPDATE_DATA_IN_TRACKS,
	GET_BIOGRAPHIES, GET_BIOGRAPHIE_BY_AUTHOR, UPDATE_DATA_IN_BIOGRAPHIES
}
