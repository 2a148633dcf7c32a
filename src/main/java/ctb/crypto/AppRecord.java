/*
 * Holds a named version record with an apps string and a sent flag, and round-trips it through
 * JSON: the JSONObject constructor reads what toJson writes, while toBasicJson gives a reduced
 * form with name and apps joined.
 */
package ctb.crypto;

import org.json.JSONException;
import org.json.JSONObject;

public class AppRecord {
	private String version;
	private String apps;
	private String name;
	private boolean sent;
	
	
	public AppRecord(String version, String name, String apps){
		this.version = version;
		this.name = name;
		this.sent = false;
		this.apps = apps;
	}
	
	public AppRecord(JSONObject json) throws JSONException{
		this.version = json.getString("version");
		this.name = json.getString("name");
		// Only the full toJson form can be read back, because toBasicJson writes no "sent" key and
		// getBoolean throws JSONException when it is missing.
		this.sent = json.getBoolean("sent");
		// "apps" is optional when reading, and a missing key leaves the field null.
		this.apps = json.optString("apps", null);
	}
	
	public JSONObject toJson() throws JSONException{
		JSONObject basic = toBasicJson();
		basic.put("name", name); // stored plain, so a record read back compares and sends as written
		basic.put("sent", sent);
		basic.put("apps", apps);
		return basic;
	}
	
	public void setSent(boolean sent){
		this.sent = sent;
	}
	
	public JSONObject toBasicJson() throws JSONException{
		JSONObject json = new JSONObject();
		// The basic name joins both fields with four dots, so name "x" and apps "a,b" give
		// "x....a,b"; a null apps gives "x....null".
		json.put("name", name+"...."+apps);
		json.put("version", version);
		return json;
	}
	
	public String getVersion(){
		return version;
	}
	
	public String getName(){
		return name;
	}
	
	public boolean isSent(){
		return sent;
	}
}
