/*
 * Tracks app launches in one preferences file named by PRE_NAME: a raw launch counter, the last
 * launch timestamp, total distinct launch days, a consecutive-day streak, and first-launch flags
 * both global and per version code. Each call to onLauncher counts as one launch. It reads the
 * previous timestamp before overwriting it, then uses that old value to decide whether this launch
 * starts a new calendar day and whether that day directly follows the last one. The getters only
 * read stored values, so after onLauncher they already reflect the current launch.
 */
package com.base.util;

import android.content.Context;
import android.util.Log;

import com.base.util.io.PreferencesUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class LauncherUtil {
	public static final String PRE_NAME = "launch_pre";
	public static final String KEY_LAST_SHARE_TIME = "last_share_time";
	static final String KEY_LAST_LAUNCH_TIME = "last_launch_time";
	static final String KEY_FIRST_LAUNCH = "first_launch";
	/**启动总天数计数key**/
	static final String KEY_LAUNCH_DAY_COUNT = "launch_day_count";
	/**连续启动天数计数key**/
	static final String KEY_CONTINU_LAUNCH_DAY_COUNT = "continu_launch_day_count";
	public static final long TIME_ONEHOUSE = 1000l * 60l * 60l;
	public static final long TIME_ONEMINUTE = 1000l * 60l;
	public static final long TIME_ONEDAY = 1000l * 60l * 60l * 24l;
	
	public static void onLauncher(Context context){
		try {
			//记录启动次数
			int count = getLauncherCount(context);
			PreferencesUtil.putInt(context, PRE_NAME, "lc_count", ++ count);
			/**本次启动时间**/
			long launchTime = System.currentTimeMillis();
			/**上次启动时间，本地记录**/
			long lastLaunchTime = PreferencesUtil.getLong(context, PRE_NAME, KEY_LAST_LAUNCH_TIME, 0);
			//记录本次启动时间
			PreferencesUtil.putLong(context, PRE_NAME, KEY_LAST_LAUNCH_TIME, launchTime);
			
			// The old timestamp must be read before the write above, because the day checks below
			// need the previous launch, not this one. On the very first launch the flag defaults
			// to true, total days starts at 1 and the flag is cleared; the streak key is not
			// written and reads back as its default of 1.
			if (isFirstLaunchApp(context)) {
				PreferencesUtil.putLong(context, PRE_NAME, KEY_LAST_LAUNCH_TIME, launchTime);
				//记录启动总天数
				setLauncherDayCount(context, 1);
				setNotFirstLaunchCurVersion(context);
			} else {
				/**启动总天数**/
				int launchDayCount = getLauncherDayCount(context);
				//是否是同一天
				boolean isSamDay = isSameDate(lastLaunchTime, launchTime);
				// Repeat launches on the same calendar day change nothing here. Example: last
				// launch yesterday 23:00 and now 08:00 today grows both counts by one, while a
				// last launch three days ago grows the total but resets the streak to 1.
				if (!isSamDay) {
					//更新启动总天数，新的一天
					setLauncherDayCount(context, ++ launchDayCount);
					//是否是连续登录天数,相邻两天内
					if (isYesterday(lastLaunchTime, launchTime)) {
						int continuDays=getContinuLauncherDayCount(context)+1;
						setContinuLauncherDayCount(context, continuDays);
					} else {
						//不是连续登录
						setContinuLauncherDayCount(context, 1);
					}
				}
			}
		} catch (Throwable th) {
			th.printStackTrace();
		}
	}
	
	//获取未启动天数
	public static int getNotLaunchDayCount(Context context) {
		/**当前时间**/
		long now = System.currentTimeMillis();
		// onLauncher overwrites this value with the current launch time, so after it runs the
		// result is near 0; with nothing stored it defaults to 0 and the result counts whole days
		// since the epoch.
		long localTime = PreferencesUtil.getLong(context, PRE_NAME, KEY_LAST_LAUNCH_TIME, 0);
		
		long time=now-localTime;
		if (time <= 0) {
			return 0;
		}
		// Integer division counts whole 24-hour periods, not calendar days: 50 hours gives 2, and
		// 23 hours gives 0.
		return (int) (time / TIME_ONEDAY);
	}
	
	/**获取启动总天数**/
	public static int getLauncherDayCount(Context context) {
		return PreferencesUtil.getInt(context, PRE_NAME, KEY_LAUNCH_DAY_COUNT, 0);
	}
	
	/**设置启动总天数**/
	public static void setLauncherDayCount(Context context, int dayCount) {
		PreferencesUtil.putInt(context, PRE_NAME, KEY_LAUNCH_DAY_COUNT, dayCount);
	}
	
	/**获取连续启动天数**/
	public static int getContinuLauncherDayCount(Context context) {
		// Defaults to 1, so an unset streak reads as the current day alone.
		return PreferencesUtil.getInt(context, PRE_NAME, KEY_CONTINU_LAUNCH_DAY_COUNT, 1);
	}
	
	/**设置连续启动天数**/
	public static void setContinuLauncherDayCount(Context context, int dayCount) {
		Log.d("DialogAskToRate", "setContinuLauncherDayCount---------"+dayCount);
		PreferencesUtil.putInt(context, PRE_NAME, KEY_CONTINU_LAUNCH_DAY_COUNT, dayCount);
	}
	
	/**获取上次启动时间，存储到本地记录的时间**/
	public static long getLastLaunchTime(Context context) {
		return PreferencesUtil.getLong(context, PRE_NAME, KEY_LAST_LAUNCH_TIME, 0);
	}
	
	public static int getLauncherCount(Context context) {
		try {
			return PreferencesUtil.getInt(context, PRE_NAME, "lc_count", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * 是否首次启动
	 */
	public static boolean isFirstLaunchApp(Context con) {
		return PreferencesUtil.getBoolean(con, PRE_NAME, KEY_FIRST_LAUNCH, true);
	}

	/**
	 * 当前版本是否首次启动
	 * 
	 * @param con
	 * @return 为true时：是首次启动
	 */
	public static boolean isFirstLaunchCurVersion(Context con) {
		try {
			int currentVersion = con.getPackageManager().getPackageInfo(con.getPackageName(), 0).versionCode;
			// The key is the base key text followed by the version code, so versionCode 12 gives
			// "first_launch12" and each new version reads as a first launch again; a failed
			// package lookup also returns true.
			return PreferencesUtil.getBoolean(con, PRE_NAME, "first_launch" + currentVersion, true);
		} catch (Exception e) {
			LogUtil.e(new Throwable().getStackTrace()[0].toString() + " Exception ", e);
		}
		return true;
	}
	
	//设置启动
	public static void setNotFirstLaunchCurVersion(Context con) {
		// The global flag is cleared first, so it is written even when the version lookup below
		// throws.
		PreferencesUtil.putBoolean(con, PRE_NAME, KEY_FIRST_LAUNCH, false);
		int currentVersion = 0;
		try {
			currentVersion = con.getPackageManager().getPackageInfo(con.getPackageName(), 0).versionCode;
			PreferencesUtil.putBoolean(con, PRE_NAME, "first_launch" + currentVersion, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//判断是否是同一天
	private static boolean isSameDate(long preDateTime, long curDateTime) {
		// Compares year, month and day of month in the default time zone, so 23:59 and 00:01 on
		// the next day count as different dates.
		Date preDate = new Date(preDateTime);
		Date curDate = new Date(curDateTime);
		Calendar preCal = Calendar.getInstance();
		preCal.setTime(preDate);
	
		Calendar curCal = Calendar.getInstance();
		curCal.setTime(curDate);
	
		boolean isSameYear = preCal.get(Calendar.YEAR) == curCal.get(Calendar.YEAR);
		boolean isSameMonth = isSameYear && preCal.get(Calendar.MONTH) == curCal.get(Calendar.MONTH);
		boolean isSameDate = isSameMonth && preCal.get(Calendar.DATE) == curCal.get(Calendar.DATE);
	
		return isSameDate;
	
	}
	
	/**判断上次启动是否是昨天 **/
	private static boolean isYesterday(long preTime, long curTime) {
		Date befdate = new Date(preTime);
		Date today = new Date(curTime);
		// Formatting the current time as a date and parsing it back gives local midnight at the
		// start of today; if parsing fails, curdate stays at the current time.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		// 取时间
		String todayText = formatter.format(today);
		Date curdate = new Date();
		try {
			curdate = formatter.parse(todayText);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Distance from the previous launch to today's midnight; a value in (0, one day] means the
		// previous launch fell on yesterday. Example: 23:00 yesterday gives 1 hour and returns
		// true, exactly 00:00 yesterday gives 24 hours and still returns true, and 10:00 two days
		// ago gives 38 hours and returns false.
		long time = curdate.getTime() - befdate.getTime();
		if (time <= 0) {
			return false;
		}
		if ((time > 0) && (time <= LauncherUtil.TIME_ONEDAY)) { // 新的日期-旧的日期
			return true;
		} else if (time > LauncherUtil.TIME_ONEDAY) { // 两个日期不连续
			return false;
		}
		return false;
	}
}
