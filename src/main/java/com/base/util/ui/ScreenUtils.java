package com.base.util.ui;

import android.content.Context;

/**
 * Screen metrics.
 */
public final class ScreenUtils {

	public static float getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}
}
