/*
 * Checked exception that wraps any failure from an encryption or decryption call.
 */
package ctb.a.a.crypt;

public class CryptException extends Exception {

	public CryptException(Exception e) {
		super("Exception during crypt operation", e);
	}
}
