/*
 * Reports partition sizes through StatFs. Any failure gives 0, so 0 means either empty, not
 * mounted or unreadable.
 */
package com.base.util.app;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * Storage sizes in bytes: "inner" is the data partition, "ext" the external storage (0 when it is
 * not mounted or cannot be read).
 */
public final class StorageUtil {

	public static long getInnerSDcardTotalSize(Context context) {
		return totalSize(Environment.getDataDirectory());
	}

	public static long getInnerSDcardAvailableSize(Context context) {
		return availableSize(Environment.getDataDirectory());
	}

	public static long getExtSDcardTotalSize(Context context) {
		// External sizes are read only when the state is exactly MEDIA_MOUNTED; a read-only mount
		// (MEDIA_MOUNTED_READ_ONLY) gives 0.
		return isExtMounted() ? totalSize(Environment.getExternalStorageDirectory()) : 0;
	}

	public static long getExtSDcardAvailableSize(Context context) {
		return isExtMounted() ? availableSize(Environment.getExternalStorageDirectory()) : 0;
	}

	private static boolean isExtMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	private static long totalSize(File path) {
		try {
			// StatFs throws IllegalArgumentException for a path it cannot stat, which this turns
			// into 0.
			return new StatFs(path.getPath()).getTotalBytes();
		} catch (Exception e) {
			return 0;
		}
	}

	private static long availableSize(File path) {
		try {
			// Available bytes count only the blocks usable by apps, which can be fewer than the
			// free blocks reported by getFreeBytes.
			return new StatFs(path.getPath()).getAvailableBytes();
		} catch (Exception e) {
			return 0;
		}
	}
}
