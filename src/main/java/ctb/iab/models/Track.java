/*
 * Data model for one track of an author, built directly or from a JSON object. Equality and
 * hashing use only the id.
 */
package ctb.iab.models;

import org.json.JSONException;
import org.json.JSONObject;

public class Track {
	
	private int id;
	private int authorId;
	private String trackName;
	private String length;
	/**
	 * Public flags with no accessors; both start false and neither is read in this class.
	 */
	public boolean loaded = false;
	public boolean favorite = false;
	
	public Track() {}
	
	public Track(int id, int authorId, String trackName, String length) {
		this.id = id;
		this.authorId = authorId;
		this.trackName = trackName;
		this.length = length;
	}
	
	/**
	 * Reads the keys "_id", "author_id", "track_name" and "lenght", the same names DatabaseTask
	 * uses for the tracks table. org.json throws JSONException when a key is missing or an int key
	 * holds no number.
	 */
	public Track(JSONObject track) throws JSONException {
		this.id = track.getInt("_id");		
		this.authorId = track.getInt("author_id");
		this.trackName = track.getString("track_name");
		this.length = track.getString("lenght");
	}
	
	public int getId() {
		return id;
	}
	public void setTrackName(String trackName) {
		this.trackName = trackName;		
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getAuthorId() {
		return authorId;
	}
	public void setLength(String length) {
		this.length = length;		
	}
	public void setAuthorId(int authorId) {
		this.authorId = authorId;
	}
	
	public String getTrackName() {
		return trackName;
	}
	public String getLength() {
		return length;
	}
	
	/**
	 * Tracks are equal when their ids match, matching hashCode.
	 */
	@Override
	public boolean equals(Object other) {		
		Track track = (Track) other;
		return track.id == this.id;
	}
	
	@Override
	public int hashCode() {
		return id;
	}
	
	/**
	 * Formats as e.g. id[5] author[2] name[Song] length3:10, with no brackets around the length.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("id[").append(getId());
		sb.append("] author[").append(getAuthorId());
		sb.append("] name[").append(getTrackName());
		sb.append("] length").append(getLength());
		return sb.toString();
	}
	
}
