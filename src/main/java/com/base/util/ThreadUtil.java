/*
 * Small thread helpers over one main-looper Handler and one shared cached thread pool, both
 * created when the class loads.
 */
package com.base.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work on the main thread or in the background. All main-thread posts go through one Handler,
 * so removeCallbackOnMain cancels a runnable posted with a delay.
 */
public final class ThreadUtil {
	/**
	 * Bound to the main looper, so posting through it works from any thread.
	 */
	private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Cached pool: idle threads are reused, and a new thread is created whenever all are busy,
	 * with no upper limit.
	 */
	private static final ExecutorService sBackground = Executors.newCachedThreadPool();

	/** Runs r at once when called on the main thread, else posts it to the main thread. */
	public static void runOnMainThread(Runnable r) {
		// On the main thread r finishes before this returns; from other threads it is only queued.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			sMainHandler.post(r);
		}
	}

	/** Posts r to the main thread after delayMillis. */
	public static void runOnMainThread(Runnable r, long delayMillis) {
		// Always posts, even from the main thread, so r never runs inside the caller.
		sMainHandler.postDelayed(r, delayMillis);
	}

	/** Removes r if it is still waiting on the main thread. */
	public static void removeCallbackOnMain(Runnable r) {
		// Matches by instance, so the same Runnable object must be passed, as EventTracker does
		// with its retry field.
		sMainHandler.removeCallbacks(r);
	}

	/** Runs r on a background thread. */
	public static void runInBackground(Runnable r) {
		sBackground.execute(r);
	}
}
