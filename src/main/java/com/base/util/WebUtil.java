/*
 * Computes SHA-256 signs over a JSON object's sorted top-level fields plus a trailing secret.
 * encryptSHA256 fills in a request's sign, while encryptSHA256ReturnSign takes any key name and
 * secret, for example to check a reply. Example: {"b":2,"a":"x"} is signed over the text
 * a=x&b=2&secret= followed by the secret.
 */
package com.base.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Signs SDK server request bodies, and computes the sign of a reply for checking.
 * <p>
 * The scheme (the server side computes it with these same methods):
 * <ol>
 * <li>take every top-level key of the JSON except "sign", sorted in ascending String order;</li>
 * <li>join them as key=value with '&amp;', where value is the JSON value as text (nested objects and
 * arrays as their JSON text, numbers and booleans as written);</li>
 * <li>append '&amp;' + keyName + '=' + secret (keyName is "secret" for requests);</li>
 * <li>sign = lower-case hex of SHA-256 over the UTF-8 bytes of that text.</li>
 * </ol>
 * encryptSHA256 puts the result into the JSON as "sign".
 */
public final class WebUtil {
	public static final String SIGN_KEY = "sign";
	public static final String SECRET_KEY_NAME = "secret";
	public static final String SIGN_SECRET = "YOUR_SIGN_SECRET";

	/** Adds the "sign" field to json, covering every field it holds now. */
	public static void encryptSHA256(JSONObject json) {
		try {
			// Any existing "sign" is left out of the computation and then replaced, so signing the
			// same fields twice gives the same value.
			json.put(SIGN_KEY, encryptSHA256ReturnSign(json, SECRET_KEY_NAME, SIGN_SECRET));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** The sign of json's fields other than "sign", with keyName=secret appended. */
	public static String encryptSHA256ReturnSign(JSONObject json, String keyName, String secret) {
		List<String> keys = new ArrayList<>();
		Iterator<String> it = json.keys();
		while (it.hasNext()) {
			String key = it.next();
			if (!SIGN_KEY.equals(key)) {
				keys.add(key);
			}
		}
		// String order compares UTF-16 code units, so upper-case keys sort before lower-case ones,
		// for example "Z" before "a".
		Collections.sort(keys);
		StringBuilder sb = new StringBuilder();
		for (String key : keys) {
			// String.valueOf turns nested JSONObject or JSONArray values into their compact JSON
			// text. Every pair ends with '&', so the secret part follows directly; an empty object
			// gives only keyName=secret.
			sb.append(key).append('=').append(String.valueOf(json.opt(key))).append('&');
		}
		sb.append(keyName).append('=').append(secret);
		return sha256Hex(sb.toString());
	}

	private static String sha256Hex(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff makes the byte unsigned, so each byte becomes exactly two hex digits,
				// 64 in all.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			// Every Java platform must provide SHA-256 and UTF-8, so this only rewraps the checked
			// exceptions.
			throw new IllegalStateException(e);
		}
	}
}
