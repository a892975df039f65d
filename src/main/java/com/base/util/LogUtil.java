/*
 * Wraps android.util.Log with one shared tag and a minimum level, both held in static fields. Each
 * output method prints only when its own level constant is at or above logLevel, which starts at
 * Log_Level_Error, so by default only e() output appears. The e overloads that take a Throwable
 * build their text with getErrorDetail and then pass it through e(String).
 */
package com.base.util;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;

public final class LogUtil {
	public static final int Log_Level_Info = 0;
	public static final int Log_Level_Detail = 1;
	public static final int Log_Level_Debug = 2;
	public static final int Log_Level_Warnning = 3;
	public static final int Log_Level_Error = 4;// 默认级别，只记录e()
	private static long curTime;
	private static Context mContext;
	private static final boolean Log_IN_FILE = false;// 默认不写入log
	private static final boolean Log_WITH_POSTION = false;
	/**
	 * Example: setLevel(2) lets d, w and e through but drops i (0) and v (1); setLevel(5) silences
	 * everything, including e.
	 */
	private static int logLevel = Log_Level_Error;
	private static String LOG_TAG = "sharesdk";

	public static int getLogLevel() {
		return logLevel;
	}

	/**
	 * A null or empty tag is ignored and the previous tag is kept.
	 */
	public static void setTag(String TAG) {
		if (TAG != null && TAG.length() > 0) {
			LOG_TAG = TAG;
		}
	}

	// 高于或等于这个级别的日志才会输出
	public static void setLevel(int level) {
		logLevel = level;
	}

	public static void openLog(Context context) {
		mContext = context;
	}

	public static void startCal(@Deprecated String tag) {
		curTime = System.currentTimeMillis();
	}

	public static void startCal() {
		curTime = System.currentTimeMillis();
	}

	/**
	 * Logs the time since the last startCal or Cal through d(), so it is hidden at the default
	 * level. Resetting curTime makes successive calls measure each interval rather than a running
	 * total.
	 */
	public static void Cal(@Deprecated String tag) {
		long curcal = System.currentTimeMillis();
		d(tag + " cost " + (curcal - curTime));

		curTime = curcal;
	}

	public static void i(String msg) {
		if (Log_Level_Info >= logLevel) {
			Log.i(LOG_TAG, msg);
		}
	}

	public static void v(String msg) {

		if (Log_Level_Detail >= logLevel) {
			Log.v(LOG_TAG, msg);
		}
	}

	public static void d(String msg) {

		if (Log_Level_Debug >= logLevel) {
			Log.d(LOG_TAG, msg);
		}
	}

	public static void w(String msg) {
		if (Log_Level_Warnning >= logLevel) {
			Log.w(LOG_TAG, msg);
		}
	}

	public static void e(String msg) {
		if (Log_Level_Error >= logLevel) {
			if (msg != null) {
				Log.e(LOG_TAG, msg);
			}else{
				Log.e(LOG_TAG,"info null");
			}
		}
	}

	public static void e(String msg, Throwable tr) {
		if (tr == null) {
			// A null msg becomes the text "null" through string concatenation, so the combined
			// line is still printed.
			msg += ": null";
		} else {
			msg += ": " + getErrorDetail(tr);
		}
		e(msg);
	}

	public static void e(Throwable tr) {
		String msg = getErrorDetail(tr);
		e(msg);
	}

	public static boolean writeIntoFile(String msg) {
		msg += "\n";
		return true;
	}

	public static String getErrorDetail(Throwable tr) {
		if (tr == null)
			return "Exception null";
		// Writes one line per stack frame in the form file(line):class:method.
		StringBuilder sb = new StringBuilder();
		sb.append("Caused By:" + tr.toString() + "\n");
		for (StackTraceElement traceElement : tr.getStackTrace()) {
			sb.append(traceElement.getFileName());
			sb.append("(");
			sb.append(traceElement.getLineNumber());
			sb.append("):");
			sb.append(traceElement.getClassName());
			sb.append(":");
			sb.append(traceElement.getMethodName());
			sb.append("\n");
		}
		// For reflective calls, the wrapped exception's detail is appended recursively, because
		// the wrapper's own trace only shows the invoke site.
		if (tr instanceof InvocationTargetException) {
			sb.append(getErrorDetail(((InvocationTargetException) tr)
					.getTargetException()));
		}
		return sb.toString();
	}
}
