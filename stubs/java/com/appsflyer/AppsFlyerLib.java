/*
 * Stand-in for AppsFlyer's AppsFlyerLib (AppsFlyer SDK can't be had here). It answers plainly: every
 * install is organic; the conversion data (af_status, is_first_launch, install_time) is worked out
 * from a local record of the first start and posted to the registered listener on the main thread.
 */
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerLib {

    private static final AppsFlyerLib instance = new AppsFlyerLib();

    private String devKey;
    private boolean collectAndroidId;
    private AppsFlyerConversionListener conversionListener;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public AppsFlyerLib init(String key, AppsFlyerConversionListener listener, Context context) {
        devKey = key;
        conversionListener = listener;
        return this;
    }

    public void setCollectAndroidID(boolean collect) {
        collectAndroidId = collect;
    }

    public void start(Context context) {
        if (devKey == null || devKey.isEmpty()) {
            return;
        }
        // No request goes to AppsFlyer's servers. af_status is always Organic and install_time
        // comes from local prefs, and the collectAndroidId flag is never used.
        SharedPreferences sp = context.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE);
        long installTime = sp.getLong("installTime", 0);
        final boolean firstLaunch = installTime == 0;
        if (firstLaunch) {
            installTime = System.currentTimeMillis();
            sp.edit().putLong("installTime", installTime).apply();
        }
        final Map<String, String> data = new HashMap<>();
        data.put("af_status", "Organic");
        data.put("is_first_launch", String.valueOf(firstLaunch));
        data.put("install_time", String.valueOf(installTime));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (conversionListener != null) {
                    conversionListener.onInstallConversionDataLoaded(data);
                }
            }
        });
    }

    public void unregisterConversionListener() {
        conversionListener = null;
    }
}
