package com.base.util.io;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences wrappers. The forms without a file name use the default file DEFAULT_PREF.
 */
public final class PreferencesUtil {
	public static final String DEFAULT_PREF = "sdk_pref";
	private static final String KEY_FEEDBACKED_MARKET = "feedbacked_market_";

	private static SharedPreferences prefs(Context context, String prefName) {
		return context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
	}

	/** The stored string, or null. */
	public static String getString(Context context, String key) {
		return getString(context, DEFAULT_PREF, key, null);
	}

	public static String getString(Context context, String prefName, String key, String defValue) {
		return prefs(context, prefName).getString(key, defValue);
	}

	public static void putString(Context context, String key, String value) {
		putString(context, DEFAULT_PREF, key, value);
	}

	public static void putString(Context context, String prefName, String key, String value) {
		prefs(context, prefName).edit().putString(key, value).apply();
	}

	/** The stored long, or 0. */
	public static long getLong(Context context, String key) {
		return getLong(context, DEFAULT_PREF, key, 0);
	}

	public static long getLong(Context context, String prefName, String key, long defValue) {
		return prefs(context, prefName).getLong(key, defValue);
	}

	public static void putLong(Context context, String key, long value) {
		putLong(context, DEFAULT_PREF, key, value);
	}

	public static void putLong(Context context, String prefName, String key, long value) {
		prefs(context, prefName).edit().putLong(key, value).apply();
	}

	public static int getInt(Context context, String prefName, String key, int defValue) {
		return prefs(context, prefName).getInt(key, defValue);
	}

	public static void putInt(Context context, String prefName, String key, int value) {
		prefs(context, prefName).edit().putInt(key, value).apply();
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return getBoolean(context, DEFAULT_PREF, key, defValue);
	}

	public static boolean getBoolean(Context context, String prefName, String key, boolean defValue) {
		return prefs(context, prefName).getBoolean(key, defValue);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		putBoolean(context, DEFAULT_PREF, key, value);
	}

	public static void putBoolean(Context context, String prefName, String key, boolean value) {
		prefs(context, prefName).edit().putBoolean(key, value).apply();
	}

	public static void removeKey(Context context, String key) {
		prefs(context, DEFAULT_PREF).edit().remove(key).apply();
	}

	/** Whether the player was already sent to rate in the market app marketPkg. */
	public static boolean isFeedbackedMarket(Context context, String marketPkg) {
		return getBoolean(context, KEY_FEEDBACKED_MARKET + marketPkg, false);
	}

	public static void setFeedbackMarket(Context context, String marketPkg) {
		putBoolean(context, KEY_FEEDBACKED_MARKET + marketPkg, true);
	}
}
