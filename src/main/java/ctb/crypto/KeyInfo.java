/*
 * Pairs a SecretKeySpec with a numeric app id so both reach the encryption and URL-building steps
 * together.
 */
package ctb.crypto;

import javax.crypto.spec.SecretKeySpec;

public class KeyInfo {
	private int appId;
	private SecretKeySpec key;
	public KeyInfo(SecretKeySpec key, int appId){
		this.key = key;
		this.appId = appId;
	}
	
	public int getAppId(){
		return appId;
	}
	
	public SecretKeySpec getKey(){
		return key;
	}
	
	public String toString(){
		StringBuilder sb = new StringBuilder();
		// Only the key's format name is printed, never its bytes.
		sb.append("KEY " + key.getFormat());
		sb.append("\n appID "+appId);
		return sb.toString();
	}
}
