/*
 * Encrypts and decrypts with AES in ECB mode and PKCS7 padding under a key the caller supplies,
 * and exchanges ciphertext as hex text through Utils. Each checked cipher failure is rethrown
 * wrapped in CryptException.
 */
package ctb.a.a.report;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import ctb.a.a.crypt.CryptException;
import ctb.iab.Utils;

public class Crypto {

	private static Crypto instance;

	private Crypto() {
	}

	public static Crypto getInstance() {
		if (instance == null) {
			instance = new Crypto();
		}
		return instance;
	}

	/**
	 * Accepts the hex form that encrypt produces and decodes it to bytes before decrypting.
	 */
	public String decryptString(SecretKeySpec sks, String encrypted)
			throws CryptException {
		return decrypt(sks, Utils.fromHex(encrypted));
	}

	/**
	 * Padding always adds at least one byte, so a 5-byte input gives 16 cipher bytes and a 16-byte
	 * input gives 32, before hex encoding.
	 */
	public String encrypt(SecretKeySpec sks, byte[] raw) throws CryptException {
		String result = null;
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
			if (cipher != null) {
				cipher.init(Cipher.ENCRYPT_MODE, sks);
				result = Utils.toHex(cipher.doFinal(raw));
			}
		} catch (NoSuchAlgorithmException e) {
			throw new CryptException(e);
		} catch (NoSuchPaddingException e) {
			throw new CryptException(e);
		} catch (InvalidKeyException e) {
			throw new CryptException(e);
		} catch (IllegalBlockSizeException e) {
			throw new CryptException(e);
		} catch (BadPaddingException e) {
			throw new CryptException(e);
		}
		return result;
	}

	/**
	 * Expects raw cipher bytes. Input whose length is not a multiple of 16 fails with
	 * IllegalBlockSizeException, which is wrapped like the other failures.
	 */
	public String decrypt(SecretKeySpec sks, byte[] encrypted)
			throws CryptException {
		String result = null;
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
			cipher.init(Cipher.DECRYPT_MODE, sks);
			byte[] bytes = cipher.doFinal(encrypted);
			// The bytes are turned into text with the platform default charset.
			result = new String(bytes);
		} catch (NoSuchAlgorithmException e) {
			throw new CryptException(e);
		} catch (NoSuchPaddingException e) {
			throw new CryptException(e);
		} catch (InvalidKeyException e) {
			throw new CryptException(e);
		} catch (IllegalBlockSizeException e) {
			throw new CryptException(e);
		} catch (BadPaddingException e) {
			throw new CryptException(e);
		}
		return result;
	}
}
