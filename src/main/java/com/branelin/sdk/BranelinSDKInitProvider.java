package com.branelin.sdk;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.base.util.LogUtil;
import com.base.util.StringUtil;
import com.branelin.core.BranelinSDKCore;
import com.branelin.sdk.config.SDKConfigManager;
import com.branelin.sdk.push.BranelinSDKPushManager;

import java.util.Map;

/**
 * Created by Android at process start (manifest &lt;provider&gt;), before any activity: runs the SDK's app
 * init, starts AppsFlyer with appsflyer_dev_key and starts push. It serves no data.
 * The install conversion data is kept and handed to the listener set with setListener, whenever it
 * is set.
 */
public class BranelinSDKInitProvider extends ContentProvider {

    public interface AFConversionListener {
        void onInstallConversionDataLoaded(Map<String, String> conversionData);
    }

    private static AFConversionListener listener;
    private static Map<String, String> conversionData;

    public static synchronized void setListener(AFConversionListener afConversionListener) {
        listener = afConversionListener;
        if (listener != null && conversionData != null) {
            listener.onInstallConversionDataLoaded(conversionData);
        }
    }

    private static synchronized void onConversionData(Map<String, String> data) {
        conversionData = data;
        if (listener != null) {
            listener.onInstallConversionDataLoaded(data);
        }
    }

    public static String getAppDistributor(Context context) {
        return SDKConfigManager.getConfigValue(SDKConfigManager.ConfigName.KEY_DISTRIBUTOR, context);
    }

    @Override
    public boolean onCreate() {
        Context context = getContext();
        BranelinSDKCore.getInstance().appInit(context);
        String devKey = SDKConfigManager.getConfigValue(SDKConfigManager.ConfigName.KEY_APPSFLYER_KEY, context);
        if (!StringUtil.isBlank(devKey)) {
            AppsFlyerLib appsFlyerLib = AppsFlyerLib.getInstance();
            appsFlyerLib.setCollectAndroidID(SDKConfigManager.getConfigBoolean(SDKConfigManager.ConfigName.KEY_AF_COLLECT_ANDROID_ID, false, context));
            appsFlyerLib.init(devKey, new AppsFlyerConversionListener() {
                @Override
                public void onInstallConversionDataLoaded(Map<String, String> data) {
                    onConversionData(data);
                }

                @Override
                public void onInstallConversionFailure(String error) {
                    LogUtil.e("AppsFlyer conversion failure:" + error);
                }
            }, context.getApplicationContext());
            appsFlyerLib.start(context.getApplicationContext());
        }
        BranelinSDKPushManager.getInstance().init(context);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
