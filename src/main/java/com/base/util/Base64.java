/*
 * Thin wrappers around android.util.Base64 with NO_WRAP, so encoded text has no line breaks. An
 * unknown charset name throws UnsupportedEncodingException on both sides.
 */
package com.base.util;

import java.io.UnsupportedEncodingException;

/**
 * Base64 of text: encode turns the text's bytes in charset into Base64, decode turns it back.
 */
public final class Base64 {

	public static String encode(String text, String charset) throws UnsupportedEncodingException {
		return android.util.Base64.encodeToString(text.getBytes(charset), android.util.Base64.NO_WRAP);
	}

	public static String decode(String base64, String charset) throws UnsupportedEncodingException {
		// Malformed Base64 makes android's decode throw IllegalArgumentException, which is passed
		// on.
		return new String(android.util.Base64.decode(base64, android.util.Base64.NO_WRAP), charset);
	}
}
