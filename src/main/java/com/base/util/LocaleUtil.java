/*
 * Returns the locale the app should treat as current. On API 24 and above it prefers the best
 * match between the device's locale list and the locales the app's own resources provide. Those
 * classes are reached through reflection, with Method handles cached in static fields the first
 * time they are needed. init must run before getLocale to supply the context and Resources.
 * Without init, or when reflection fails, the result falls back to the first configured locale or
 * finally to Locale.getDefault().
 */
package com.base.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

/**
 * Discription:Locale utils  获取本地locale
 *
 */
public class LocaleUtil {
	/**
	 * Reflection handles are looked up lazily inside getLocale and reused by every later call.
	 */
	private static Method MLocaleListIsEmpty;
	private static Method MLocaleListGetDefault;
	private static Method MLocaleListGet;
	private static Method MLocaleListGetFirstMatch;
	private static Method MLocaleListGetFirstMatchWithEnglishSupported;
	private static Method MConfigurationSetLocales;
	private static Method MConfigurationGetLocales;
	private static Method MLocaleListSize;
	private static Method MAssetManagerGetNonSystemLocales;
	private static Method MLocaleListIsPseudoLocalesOnly;
	private static Class ClazzLocaleList;
	/**
	 * Set by init; while either this or mResource is null, getLocale throws internally and returns
	 * the default locale.
	 */
	private static Context mContext;
	private static Resources mResource;
    
    public static Locale getLocale(){
		//仅针对24以上，有多语种列表类型的机型进行特化判断，Android 7.0之前返回单语种类型
		if (Build.VERSION.SDK_INT >= 24) {
			try {
				// This null check guards only the three handles the configuration fallback needs;
				// the matching handles are looked up separately below.
				if ( ClazzLocaleList == null ) {
					//获取LocaleList类结构, 只初始化一次
					ClazzLocaleList = Class.forName("android.os.LocaleList");
					MConfigurationGetLocales = Configuration.class.getDeclaredMethod("getLocales");
					MConfigurationGetLocales.setAccessible(true);
					MLocaleListGet = ClazzLocaleList.getDeclaredMethod("get", int.class);
				}
				
				if ( mResource != null && mContext != null) {
					try {
						/*<p>比较推荐使用这种方式，其能正常返回当前语种在多语环境下匹配的最佳语种，一定程度上解决易用性问题，
						* 例如多语环境为英，法，西，俄，系统预装应用仅支持英文，中文时，该方法能够正常返回英文，
						* 且根据本机语种设置，当使用多语环境中法语，西语或者俄语设备时，能分别返回法语，西语和俄语
						* 若希望获取当前语言列表中指定语种支持列表中的最佳语种，可调用该方法，编写匹配一语种支持组（若仅支持简体中文，则编写{"zh-CN"}等）*/
						if ( MLocaleListIsEmpty == null ) {
							MLocaleListIsEmpty = ClazzLocaleList.getDeclaredMethod("isEmpty");
							MLocaleListIsEmpty.setAccessible(true);
							MLocaleListGetDefault = ClazzLocaleList.getDeclaredMethod("getDefault");
							MLocaleListGetDefault.setAccessible(true);
							MConfigurationSetLocales = Configuration.class.getDeclaredMethod("setLocales", ClazzLocaleList);
							MConfigurationSetLocales.setAccessible(true);
							MLocaleListSize = ClazzLocaleList.getDeclaredMethod("size");
							MLocaleListSize.setAccessible(true);
							MAssetManagerGetNonSystemLocales = AssetManager.class.getDeclaredMethod("getNonSystemLocales");
							MAssetManagerGetNonSystemLocales.setAccessible(true);
							MLocaleListIsPseudoLocalesOnly = ClazzLocaleList.getDeclaredMethod("isPseudoLocalesOnly", String[].class);
							MLocaleListIsPseudoLocalesOnly.setAccessible(true);
							MLocaleListGetFirstMatchWithEnglishSupported = ClazzLocaleList.getDeclaredMethod("getFirstMatchWithEnglishSupported", String[].class);
							MLocaleListGetFirstMatchWithEnglishSupported.setAccessible(true);
						}
						/*为防止遇到非正向编写的app（方法中配置assets及res下非原生语种资源，导致系统无法识别）
						* 增加多重判断，避免此类app出现，但配置的仅为英文的情况下，返回中文等情况*/					
						Object VLocaleListGetDefault = MLocaleListGetDefault.invoke(ClazzLocaleList);
						// getDefault is static, so the receiver passed to invoke is ignored.
						// Matching is attempted only when the device lists more than one locale;
						// otherwise control falls to the configuration's first locale.
						Object vLocaleListSize = MLocaleListSize.invoke(VLocaleListGetDefault);
						String[] localesString = null;
						Locale bestLocale = null;
						if( (Integer)vLocaleListSize > 1) {
							// Tries the locales the app itself ships first. If those are only
							// pseudo-locales it tries all asset locales, and if those are also
							// pseudo-only it skips matching.
							localesString = (String[]) MAssetManagerGetNonSystemLocales.invoke(mResource.getAssets());
							// The array is cast to Object so invoke passes it as the single
							// String[] argument instead of spreading it as varargs.
							if((Boolean)MLocaleListIsPseudoLocalesOnly.invoke(ClazzLocaleList, (Object) localesString)) {
								localesString = mResource.getAssets().getLocales();
								if((Boolean)MLocaleListIsPseudoLocalesOnly.invoke(ClazzLocaleList,(Object) localesString)) {
									localesString = null;
								}
							}
						}
						
						if (localesString != null) {
							// Returns the match immediately; any exception in this inner block is
							// only printed, and control falls through to the configuration's
							// locale.
							bestLocale = (Locale) MLocaleListGetFirstMatchWithEnglishSupported.invoke(VLocaleListGetDefault, (Object) localesString);
							LogUtil.d("getlocal from bestLocale succeeed:"+bestLocale);
							return bestLocale;
						}
						
					}
					catch (NoSuchMethodException e) {
						e.printStackTrace();
					}
					catch (InvocationTargetException e) {
						e.printStackTrace();
					}
					catch (IllegalAccessException e) {
						e.printStackTrace();
					}
					catch (Exception e) {
						e.printStackTrace();
					}
					//返回多语种环境中默认语种
					Configuration config = mContext.getResources().getConfiguration();
					// Fallback on API 24 and above: the first entry of the current configuration's
					// locale list, read through the application context rather than mResource.
					Object configLocales = MConfigurationGetLocales.invoke(config);
					//获取LocaleList中的缺省语种
					Locale locale = (Locale) MLocaleListGet.invoke(configLocales,0);
					LogUtil.d("getlocal from LocaleList succeeed");
					return locale;
				}
				else {
					// Thrown only to reach the outer catch, which prints it and lets the method
					// return Locale.getDefault().
					throw new Exception("need to init LocalUtil");
				}
			}catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
		} 
		
		if (Build.VERSION.SDK_INT >= 24) {
			LogUtil.d("getlocal from LocaleList fail");
		}
		
		return Locale.getDefault();
    }
    
	public  static void init(Context context, Resources withConfigurationResource){
		try {
			mResource = withConfigurationResource;
			// Stores the application context, so the static field does not reference the caller's
			// own component; the Resources object is used only for its assets.
			mContext = context.getApplicationContext();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
