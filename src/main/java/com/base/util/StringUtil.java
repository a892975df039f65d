/*
 * Null-tolerant emptiness checks.
 */
package com.base.util;

/**
 * String checks used across the SDK.
 */
public final class StringUtil {

	/** True when s is null, empty or only whitespace. */
	public static boolean isBlank(String s) {
		// trim removes only characters up to ' ', so "\t " is blank but a non-breaking space is
		// not.
		return s == null || s.trim().length() == 0;
	}

	/** True when s is null or has no characters. */
	public static boolean isEmpty(CharSequence s) {
		return s == null || s.length() == 0;
	}
}
