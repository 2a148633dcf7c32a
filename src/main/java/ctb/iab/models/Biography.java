/*
 * Data model for an author's short description, linked to its author through authorId.
 */
package ctb.iab.models;

public class Biography {

	private int id;
	private int authorId;
	private String shortDescription;
	
	public Biography() {}
	/**
	 * The id stays 0 until setId is called.
	 */
	public Biography(int authorId, String shortDescription) {
		this.authorId = authorId;
		this.shortDescription = shortDescription;
	}
	
	public int getId() {
		return id;
	}

	public void setShortDescription(String shortDescription) {
		this.shortDescription = shortDescription;
	}

	public void setId(int id) {
		this.id = id;
	}
	public int getAuthorId() {
		return authorId;
	}
	public void setAuthorId(int authorId) {
		this.authorId = authorId;
	}

	public String getShortDescription() {
		return shortDescription;
	}
	
	
}
