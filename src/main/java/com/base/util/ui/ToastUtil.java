package com.base.util.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

/**
 * All methods post to the main looper, so they may be called from any thread; one Toast instance
 * is shared and reused by every call until a view call has shown it.
 */
public final class ToastUtil {

	private static Handler mainThreadHandler;

	static {
		try {
			Looper mainLooper = Looper.getMainLooper();
			if (mainLooper != null) {
				mainThreadHandler = new Handler(mainLooper);
			}
		} catch (Exception e) {
		}
	}

	private static void show(Runnable runnable) {
		if (mainThreadHandler != null) {
			mainThreadHandler.post(runnable);
		}
	}

	/**
	 * toast when return the text
	 *
	 * @param str
	 * @param ct
	 */
	public static void def(final String str, final Context ct) {

		show(new Runnable() {
			@Override
			public void run() {
				// The toast is created once with the first caller's context and text; later calls
				// only change text, duration and gravity, so a new context is never used.
				if (toast == null) {
					toast = Toast.makeText(ct, str, Toast.LENGTH_SHORT);
				}
				toast.setText(str);
				toast.setDuration(Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.BOTTOM, 0, 0);
				toast.show();
			}
		});

	}

	/**
	 * toast when return the text
	 *
	 * @param str
	 * @param ct
	 */
	public static void center(final String str, final Context ct) {

		show(new Runnable() {
			@Override
			public void run() {
				if (toast == null) {
					toast = Toast.makeText(ct, str, Toast.LENGTH_SHORT);
				}
				toast.setText(str);
				toast.setDuration(Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		});

	}

	/**
	 * toast when return the text
	 *
	 * @param str
	 * @param ct
	 */
	public static void centerL(final String str, final Context ct) {

		show(new Runnable() {
			@Override
			public void run() {
				if (toast == null) {
					toast = Toast.makeText(ct, str, Toast.LENGTH_LONG);
				}
				toast.setText(str);
				toast.setDuration(Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		});

	}

	/**
	 * toast when return the text
	 *
	 * @param str
	 * @param ct
	 */
	public static void top(final String str, final Context ct) {
		show(new Runnable() {
			@Override
			public void run() {
				if (toast == null) {
					toast = Toast.makeText(ct, str, Toast.LENGTH_SHORT);
				}
				toast.setText(str);
				toast.setDuration(Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.TOP, 0, 0);
				toast.show();
			}
		});

	}

	/**
	 * toast when return the text
	 *
	 * @param str
	 * @param ct
	 */
	public static void topL(final String str, final Context ct) {
		show(new Runnable() {
			@Override
			public void run() {
				if (toast == null) {
					toast = Toast.makeText(ct, str, Toast.LENGTH_LONG);
				}
				toast.setText(str);
				toast.setDuration(Toast.LENGTH_LONG);
				toast.setGravity(Gravity.TOP, 0, 0);
				toast.show();
			}
		});
	}

	/**
	 * toast when return the text
	 *
	 * @param str
	 * @param ct
	 */
	public static void bottom(final String str, final Context ct) {
		show(new Runnable() {
			@Override
			public void run() {
				if (toast == null) {
					toast = Toast.makeText(ct, str, Toast.LENGTH_SHORT);
				}
				toast.setText(str);
				toast.setDuration(Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.BOTTOM, 0, 0);
				toast.show();
			}
		});

	}

	/**
	 * toast when return the text
	 *
	 * @param str
	 * @param ct
	 */
	public static void bottomL(final String str, final Context ct) {
		show(new Runnable() {
			@Override
			public void run() {
				if (toast == null) {
					toast = Toast.makeText(ct, str, Toast.LENGTH_LONG);
				}
				toast.setText(str);
				toast.setDuration(Toast.LENGTH_LONG);
				toast.setGravity(Gravity.BOTTOM, 0, 0);
				toast.show();
			}
		});

	}

	/**
	 * toast when return the view
	 *
	 * @param view
	 */
	public static void view(final View view, final String str, final Context ct) {
		show(new Runnable() {
			@Override
			public void run() {
				if (toast == null) {
					toast = Toast.makeText(ct, str, Toast.LENGTH_SHORT);
				}
				// Offsets of 12 and 40 are applied from the top right corner; the custom view
				// replaces the text view, so the toast is let go once shown and the next text call
				// makes a new one.
				toast.setGravity(Gravity.TOP | Gravity.RIGHT, 12, 40);
				toast.setDuration(Toast.LENGTH_SHORT);
				toast.setView(view);
				toast.show();
				toast = null;
			}
		});
	}

	/**
	 * toast when return the view
	 *
	 * @param view
	 */
	public static void viewL(final View view, final String str, final Context ct) {
		show(new Runnable() {
			@Override
			public void run() {
				if (toast == null) {
					// Created with the short length, but the duration is set to long on the next
					// lines before showing.
					toast = Toast.makeText(ct, str, Toast.LENGTH_SHORT);
				}
				toast.setGravity(Gravity.TOP | Gravity.RIGHT, 12, 40);
				toast.setDuration(Toast.LENGTH_LONG);
				toast.setView(view);
				toast.show();
				toast = null;
			}
		});
	}

	/**
	 * Runs on the calling thread rather than being posted, and reads the shared toast without
	 * synchronization.
	 */
	public static void cancel() {
		if (toast != null) {
			try {
				toast.cancel();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Written only from main thread runnables; a null value means no toast has been shown yet, or
	 * the last one showed a view.
	 */
	static Toast toast;

}
