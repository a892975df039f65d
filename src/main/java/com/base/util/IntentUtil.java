/*
 * Launches another installed app by package name.
 */
package com.base.util;

import android.content.Context;
import android.content.Intent;

/**
 * Intent helpers.
 */
public final class IntentUtil {

	/** Starts the launch activity of packageName with flags; false when it cannot be started. */
	public static boolean startActivityByPackageName(Context context, String packageName, int flags) {
		try {
			Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
			// Null when the package is not installed or has no launcher activity.
			if (intent == null) {
				return false;
			}
			intent.addFlags(flags);
			context.startActivity(intent);
			return true;
		} catch (Exception e) {
			// Start failures, such as a missing activity or a security error, also give false
			// instead of throwing.
			e.printStackTrace();
			return false;
		}
	}
}
