/*
 * Looks up installed-package details through the PackageManager.
 */
package com.base.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Package manager helpers.
 */
public final class PackageUtil {

	/** The installed package's info, or null when it is not installed. */
	public static PackageInfo getPackageInfo(Context context, String packageName) {
		try {
			// Flags 0 means no activities, permissions or signatures are filled in, only the base
			// fields.
			return context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			// Only NameNotFoundException is caught; other exceptions reach the caller.
			return null;
		}
	}
}
