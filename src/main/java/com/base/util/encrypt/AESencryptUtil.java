/*
 * Encrypts and decrypts text with javax.crypto AES in CBC mode. The constructor uses the same
 * UTF-8 bytes for both key and IV, and each call builds a fresh Cipher, so no cipher state carries
 * over between calls.
 */
package com.base.util.encrypt;

import android.util.Base64;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding with a 16-byte key given as text (UTF-8). The IV is the key's bytes.
 * encrypt gives Base64 text, decrypt takes it back.
 */
public class AESencryptUtil {
	private final SecretKeySpec keySpec;
	private final IvParameterSpec ivSpec;

	public AESencryptUtil(String key) throws Exception {
		// Only a 16-byte UTF-8 key works: the same bytes serve as the IV, which CBC requires to be
		// 16 bytes, so other lengths fail on the first encrypt or decrypt.
		byte[] keyBytes = key.getBytes("UTF-8");
		this.keySpec = new SecretKeySpec(keyBytes, "AES");
		this.ivSpec = new IvParameterSpec(keyBytes);
	}

	public String encrypt(String text) throws Exception {
		return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
	}

	public String decrypt(String text) throws Exception {
		// A wrong key or altered text usually makes doFinal throw BadPaddingException.
		return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(text, Base64.NO_WRAP)), "UTF-8");
	}

	private Cipher cipher(int mode) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, keySpec, ivSpec);
		return cipher;
	}
}
