/*
 * Plain data model for an author. It holds the stored columns (id, name, free), display state
 * (selected, active, visible, sortOrder) and a few public fields. Identity rests on the id alone,
 * and the JSON form carries only the id and the statistics flag.
 */
package ctb.iab.models;

import org.json.JSONException;
import org.json.JSONObject;

public class Author {

	private int id;
	private String name;
	private boolean free;
	private boolean selected = false;
	private boolean active = false;
	private int sortOrder;
	private boolean visible = false;
	/**
	 * Public and also reachable through setStatistics/getStatistics; toJson sends this value.
	 */
	public boolean statistics;
	public int code;
	public String note;
	
	public Author() {}
	public Author(int id, String name, boolean free) {
		this.id = id;
		this.name = name;
		this.free = free;
	}
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setFree(boolean free) {
		this.free = free;
	}

	public String getName() {
		return name;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}
	
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean getFree() {
		return free;
	}

	public int getSortOrder() {
		return sortOrder;
	}
	
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	
	public void setStatistics(boolean stat) {
		this.statistics = stat;
	}

	public boolean getSelected() {
		return selected;
	}
	
	public boolean getActive() {
		return active;
	}
	
	public boolean getVisible() {
		return visible;
	}

	public boolean getStatistics() {
		return statistics;
	}
	
	@Override
	public boolean equals(Object element) {
		// Equal when the hash codes match, and an Author's hash code is its id, so authors with
		// the same id compare equal whatever their other fields hold.
		return this.hashCode() == element.hashCode();
	}
	
	@Override
	public int hashCode() {
		return id;
	}
	
	/**
	 * Builds {"_id": id, "statistics": flag}; name, free and the display flags are left out.
	 */
	public JSONObject toJson() throws JSONException {		
		JSONObject json = new JSONObject();
		json.put("_id", getId());
		json.put("statistics", statistics);
		return json;
	}
	
}
