/*
 * JSON reads that tolerate null input and fall back to a default.
 */
package com.base.util;

import org.json.JSONObject;

/**
 * JSON read helpers.
 */
public final class JsonUtil {

	/** The value of key as a string, or defValue when the object or the key is missing. */
	public static String getString(JSONObject json, String key, String defValue) {
		if (json == null || key == null || !json.has(key)) {
			return defValue;
		}
		// Present non-string values come back as their text, for example the number 5 as "5".
		return json.optString(key, defValue);
	}
}
