package com.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.base.util.io.PreferencesUtil;
import com.base.util.ui.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MarketUtil {

	/**
	 * Store package names, matched case-insensitively against resolved activities; MARKET_YYB and
	 * MARKET_VENDING also carry weights in valueofPkg.
	 */
	static final String MARKET_360 = "com.qihoo.appstore";
	static final String MARKET_91 = "com.dragon.android.pandaspace";
	static final String MARKET_WDJ = "com.wandoujia.phoenix2";
	static final String MARKET_YYB = "com.tencent.android.qqdownloader";
	static final String MARKET_VENDING = "com.android.vending";// google play
	static final String MARKET_BAIDU = "com.baidu.appsearch";

	/**
	 * Comparator results, where a negative value puts the first argument earlier. These are public
	 * and not final, so the comparator in gotoMarket uses whatever values they hold at sort time.
	 */
	public static int A_BEFORE_B = -1;
	public static int A_AFTER_B = 1;

	/**
	 * Returns an empty list, not null, for a null context; otherwise one explicit intent for each
	 * activity that resolves the details link, in the order queryIntentActivities gives.
	 * setClassName pins each copy to its activity, so starting it skips the system chooser.
	 */
	public static List<Intent> getMarkAppList(Context context, String packageName) {
		List<Intent> markAppList = new ArrayList<Intent>();
		if (context == null)
			return markAppList;
		PackageManager pm = context.getPackageManager();
		// Implicit probe used only to find handlers; it is never started itself.
		Intent intent = new Intent("android.intent.action.VIEW");
		Uri uri = Uri.parse("market://details?id=" + packageName);
		intent.setData(uri);
		List<ResolveInfo> appList = pm.queryIntentActivities(intent, 0);

		int appSize = appList.size();
		for (int i = 0; i < appSize; i++) {
			ResolveInfo info = appList.get(i);
			String pkgName = info.activityInfo.packageName;
			String className = info.activityInfo.name;

			// 根据指定的市场包名构造Intent
			Intent marketIntent = new Intent("android.intent.action.VIEW");
			Uri marketUri = Uri.parse("market://details?id=" + packageName);
			marketIntent.setData(marketUri);
			marketIntent.setClassName(pkgName, className);

			markAppList.add(marketIntent);
		}
		return markAppList;
	}

	/**
	 * Like gotoMarket but limited to the single store defaultMarketPkg, with no fallback and no
	 * sorting. Returns 1 when that store is absent or cannot open the link. Otherwise it starts
	 * the first match and returns 0, even if startActivity threw, because the exception is only
	 * logged. context must be non-null.
	 */
	public static int gotoPrefMarket(Context context, String packageName, String defaultMarketPkg) {

		List<Intent> markAppList = new ArrayList<Intent>();
		PackageManager pm = context.getPackageManager();
		Intent intent = new Intent("android.intent.action.VIEW");
		// setPackage narrows the query to activities of that one package; a null package leaves it
		// unrestricted.
		intent.setPackage(defaultMarketPkg);

		Uri uri = Uri.parse("market://details?id=" + packageName);
		intent.setData(uri);
		List<ResolveInfo> appList = pm.queryIntentActivities(intent, 0);

		int appSize = appList.size();
		for (int i = 0; i < appSize; i++) {
			ResolveInfo info = appList.get(i);
			String pkgName = info.activityInfo.packageName;
			String className = info.activityInfo.name;

			// 根据指定的市场包名构造Intent
			Intent marketIntent = new Intent("android.intent.action.VIEW");
			Uri marketUri = Uri.parse("market://details?id=" + packageName);
			marketIntent.setData(marketUri);
			marketIntent.setClassName(pkgName, className);

			markAppList.add(marketIntent);
		}
		if (markAppList.size() <= 0) {
			return 1;
		}
		Intent i = markAppList.get(0);
		try {
			// FLAG_ACTIVITY_NEW_TASK lets the start succeed from a non-Activity context such as an
			// Application.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			LogUtil.e(i.toUri(0));
			context.startActivity(i);
		} catch (Exception e) {
			// Index 0 of a fresh Throwable's stack trace is the current method's frame, so the log
			// names where the failure happened.
			LogUtil.e(new Throwable().getStackTrace()[0].toString() + " Exception ", e);
		}
		return 0;
	}

	/**
	 * Same resolution as getMarkAppList, but for a search link. Uri.encode escapes the key, so
	 * "note app" becomes "note%20app" and spaces or & cannot split the query.
	 */
	public static List<Intent> getEnableSearchMarkets(Context context, String key) {
		List<Intent> markAppList = new ArrayList<Intent>();
		if (context == null)
			return markAppList;
		PackageManager pm = context.getPackageManager();
		Intent intent = new Intent("android.intent.action.VIEW");
		Uri uri = Uri.parse("market://search?q=" + Uri.encode(key));
		intent.setData(uri);
		List<ResolveInfo> appList = pm.queryIntentActivities(intent, 0);
		int appSize = appList.size();
		for (int i = 0; i < appSize; i++) {
			ResolveInfo info = appList.get(i);
			String pkgName = info.activityInfo.packageName;
			String className = info.activityInfo.name;

			Intent marketIntent = new Intent("android.intent.action.VIEW");
			Uri marketUri = Uri.parse("market://search?q=" + Uri.encode(key));
			marketIntent.setData(marketUri);
			marketIntent.setClassName(pkgName, className);
			markAppList.add(marketIntent);
		}
		return markAppList;
	}

	/**
	 * Returns 1 without starting anything when no store resolves the details link, else 0. Sort
	 * order: defaultMarketPkg first, then this app last. Only when isRate, stores without a
	 * feedback record come next, ahead of recorded ones. After that, weights from valueofPkg
	 * ascend. For example, with no default and nothing recorded, MARKET_VENDING (1) precedes
	 * MARKET_YYB (30), and unlisted stores (100) come last.
	 */
	public static int gotoMarket(final Context context, String packageName, final String defaultMarketPkg, final boolean isRate) {
		List<Intent> markAppList = getMarkAppList(context, packageName);

		if (markAppList.size() <= 0) {
			return 1;
		}
		final String selfPKG = context.getPackageName();
		Collections.sort(markAppList, new Comparator<Object>() {
			public int compare(Object arg0, Object arg1) {
				Intent a = (Intent) arg0;
				Intent b = (Intent) arg1;
				String tpa = a.getComponent().getPackageName();
				String tpb = b.getComponent().getPackageName();
				int va = valueofPkg(context, tpa);
				int vb = valueofPkg(context, tpb);

				// A pair of entries from the same package must compare equal before the default
				// checks. Otherwise two activities of the default store would each claim to come
				// first.
				if (tpa.equalsIgnoreCase(tpb)) {
					return 0;
				} else if (tpa.equalsIgnoreCase(defaultMarketPkg)) {
					return A_BEFORE_B;
				} else if (tpb.equalsIgnoreCase(defaultMarketPkg)) {
					return A_AFTER_B;
				}

				else if (tpa.equalsIgnoreCase(selfPKG)) {
					// This app can itself be a handler; it sorts behind every other store unless
					// it is defaultMarketPkg.
					return A_AFTER_B;
				} else if (tpb.equalsIgnoreCase(selfPKG)) {
					return A_BEFORE_B;
				} else if (!PreferencesUtil.isFeedbackedMarket(context, tpa) && PreferencesUtil.isFeedbackedMarket(context, tpb) && isRate) {
					return -1;
				} else if (PreferencesUtil.isFeedbackedMarket(context, tpa) && !PreferencesUtil.isFeedbackedMarket(context, tpb) && isRate) {
					return 1;
				}
				// Equal weights compare as equal, so the sort keeps their order.
				if (va < vb) {
					return -1;
				} else {
					return va == vb ? 0 : 1;
				}
			}
		});
		// The first element after sorting is the one launched; the size check above guarantees it
		// exists.
		Intent i = markAppList.get(0);
		try {
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			LogUtil.e(i.toUri(0));
			context.startActivity(i);
		} catch (Exception e) {
			LogUtil.e(new Throwable().getStackTrace()[0].toString() + " Exception ", e);
		}
		// The record is written after the catch, so the store is marked even if startActivity
		// threw.
		if (isRate) {
			String selectedPkg = i.getComponent().getPackageName();
			if (!PreferencesUtil.isFeedbackedMarket(context, selectedPkg)) {
				PreferencesUtil.setFeedbackMarket(context, selectedPkg);
			}
		}
		return 0;
	}

	/**
	 * Shows a centred toast and returns when no store can handle a search. Otherwise it sorts the
	 * candidates and starts the first. Unlike gotoMarket, there is no feedback rule and no result
	 * code.
	 */
	public static void searchOnMarket(final Context context, String key, final String pkg) {
		List<Intent> markAppList = getEnableSearchMarkets(context, key);
		if (markAppList.size() <= 0) {
			ToastUtil.center("对不起，没有在手机中发现电子市场", context);
			return;
		}
		final String selfPKG = context.getPackageName();
		// Market named by pkg goes first, this app last, then lower valueofPkg weight; equal
		// weights compare as equal.
		Collections.sort(markAppList, new Comparator<Object>() {

			public int compare(Object arg0, Object arg1) {
				Intent a = (Intent) arg0;
				Intent b = (Intent) arg1;
				String tpa = a.getComponent().getPackageName();
				String tpb = b.getComponent().getPackageName();
				int va = valueofPkg(context, tpa);
				int vb = valueofPkg(context, tpb);
				if (tpa.equalsIgnoreCase(pkg)) {
					return -1;
				} else if (tpb.equalsIgnoreCase(pkg)) {
					return 1;
				}
				// self
				else if (tpa.equalsIgnoreCase(selfPKG)) {

					return 1;
				} else if (tpb.equalsIgnoreCase(selfPKG)) {
					return -1;
				} else if (va < vb) {
					return -1;
				} else {
					return va == vb ? 0 : 1;
				}
			}
		});
		Intent i = markAppList.get(0);
		try {
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		} catch (Exception e) {
			LogUtil.e(new Throwable().getStackTrace()[0].toString() + " Exception ", e);
		}
	}

	/**
	 * Opens this app's own details page with no preferred store and isRate set. Any exception,
	 * including one from a null context, is swallowed, so the caller gets no sign of failure.
	 */
	public static void gotoRate(final Context context) {

		try {
			gotoMarket(context, context.getPackageName(), null, true);
		} catch (Exception e) {
		}
	}

	// 市场排序权重，数值越小越优先
	public static int valueofPkg(Context context, String pkg) {

		// Unlisted packages get weight 100, so every named store sorts ahead of them.
		int vb = 100;

		if (MARKET_VENDING.equalsIgnoreCase(pkg)) {

			vb = 1;
		} else if ("com.hiapk.marketpho".equalsIgnoreCase(pkg)) {

			// 安卓市场
			vb = 10;
		} else if ("cn.goapk.market".equalsIgnoreCase(pkg)) {

			// 安智市场
			vb = 20;
		} else if (MARKET_YYB.equalsIgnoreCase(pkg)) {

			// 应用宝
			vb = 30;
		} else if ("com.yingyonghui.market".equalsIgnoreCase(pkg)) {

			// 应用汇
			vb = 35;
		} else if ("com.eoemobile.netmarket".equalsIgnoreCase(pkg)) {

			// eoemarket
			vb = 40;
		} else if ("com.nduoa.nmarket".equalsIgnoreCase(pkg)) {
			// nduoa
			vb = 50;
		}

		return vb;
	}

	/**
	 * Starts the market app first, then, if it can handle the details link, opens that page in a
	 * cleared task; when it cannot, only the market's start activity remains open.
	 */
	public static void gotoBaiduMarket(Activity mActivity, final String packageName) {

		IntentUtil.startActivityByPackageName(mActivity, MARKET_BAIDU, Intent.FLAG_ACTIVITY_CLEAR_TOP);
		List<Intent> intentList = getMarkAppList(mActivity, packageName);
		if (intentList == null)
			return;
		for (Intent intent : intentList) {
			if (!MARKET_BAIDU.equalsIgnoreCase(intent.getComponent().getPackageName()))
				continue;
			// CLEAR_TASK works only together with NEW_TASK. It empties the task of the store
			// started above, so the details page becomes its only screen.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			mActivity.startActivity(intent);
			return;
		}
	}

	/**
	 * Same two-step flow as gotoBaiduMarket, for MARKET_91.
	 */
	public static void goto91Market(Activity mActivity, final String packageName) {
		IntentUtil.startActivityByPackageName(mActivity, MARKET_91, Intent.FLAG_ACTIVITY_CLEAR_TOP);
		List<Intent> intentList = getMarkAppList(mActivity, packageName);
		if (intentList == null)
			return;
		for (Intent intent : intentList) {
			if (!MARKET_91.equalsIgnoreCase(intent.getComponent().getPackageName()))
				continue;
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			mActivity.startActivity(intent);
			return;
		}
	}

	/**
	 * Same two-step flow as gotoBaiduMarket, for MARKET_360.
	 */
	public static void goto360Market(Activity mActivity, final String packageName) {
		IntentUtil.startActivityByPackageName(mActivity, MARKET_360, Intent.FLAG_ACTIVITY_CLEAR_TOP);
		List<Intent> intentList = getMarkAppList(mActivity, packageName);
		if (intentList == null)
			return;
		for (Intent intent : intentList) {
			if (!MARKET_360.equalsIgnoreCase(intent.getComponent().getPackageName()))
				continue;
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			mActivity.startActivity(intent);
			return;
		}
	}

	/**
	 * Same two-step flow as gotoBaiduMarket, for MARKET_WDJ.
	 */
	public static void gotoWdjMarket(Activity mActivity, final String packageName) {
		IntentUtil.startActivityByPackageName(mActivity, MARKET_WDJ, Intent.FLAG_ACTIVITY_CLEAR_TOP);
		List<Intent> intentList = getMarkAppList(mActivity, packageName);
		if (intentList == null)
			return;
		for (Intent intent : intentList) {
			if (!MARKET_WDJ.equalsIgnoreCase(intent.getComponent().getPackageName()))
				continue;
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			mActivity.startActivity(intent);
			return;
		}
	}

	/**
	 * Same two-step flow as gotoBaiduMarket, for MARKET_YYB.
	 */
	public static void gotoYybMarket(Activity mActivity, final String packageName) {
		IntentUtil.startActivityByPackageName(mActivity, MARKET_YYB, Intent.FLAG_ACTIVITY_CLEAR_TOP);
		List<Intent> intentList = getMarkAppList(mActivity, packageName);
		if (intentList == null)
			return;
		for (Intent intent : intentList) {
			if (!MARKET_YYB.equalsIgnoreCase(intent.getComponent().getPackageName()))
				continue;
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			mActivity.startActivity(intent);
			return;
		}
	}

	/**
	 * Same flow for a store the caller names. It returns before starting anything when
	 * otherMarketPkgName is blank.
	 */
	public static void gotoOtherMarket(Activity mActivity, String otherMarketPkgName, final String packageName) {
		if (StringUtil.isBlank(otherMarketPkgName))
			return;

		IntentUtil.startActivityByPackageName(mActivity, otherMarketPkgName, Intent.FLAG_ACTIVITY_CLEAR_TOP);
		List<Intent> intentList = getMarkAppList(mActivity, packageName);
		if (intentList == null)
			return;
		for (Intent intent : intentList) {
			// The case-insensitive package match picks the first of that store's activities that
			// resolve the link.
			if (!otherMarketPkgName.equalsIgnoreCase(intent.getComponent().getPackageName()))
				continue;
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			mActivity.startActivity(intent);
			return;
		}
	}

}
