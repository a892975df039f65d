/*
 * Records the GDT app id from the server configuration in a static field. GDTInterstitial and
 * GDTRewardedVideo read that field when they build ad objects, so initializeNetwork has to run
 * before either loads. It reports success or a configuration error to the listener, derives the
 * SDK version from the adapter version constant, names the network "gdt" and offers no bidding
 * token.
 */
package com.lansania.mobileads;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.lansania.common.BaseAdapterConfiguration;
import com.lansania.common.OnNetworkInitializationFinishedListener;

import java.util.Map;

public class GDTAdapterConfiguration extends BaseAdapterConfiguration {

    private static final String ADAPTER_VERSION = "4.70.940.0";
    //初始化时保存的AppId，供插屏和激励视频创建广告对象时使用
    static String APP_ID;

    /**
     * Returns null until initializeNetwork has run with a non-null configuration, and also when
     * that configuration lacked "appid".
     */
    public static String getAppId(){
        return APP_ID;
    }

    @NonNull
    @Override
    public String getNetworkSdkVersion() {
        String version = getAdapterVersion();
        int lastDotPosition = version.lastIndexOf('.');
        return version.substring(0, lastDotPosition);
    }

    @Override
    public void initializeNetwork(@NonNull Context context, @Nullable Map<String, String> configuration, @NonNull OnNetworkInitializationFinishedListener listener) {
        // The class lock serializes writes to APP_ID.
        synchronized (GDTAdapterConfiguration.class) {
            try {

                // A null configuration leaves APP_ID as it was while still reporting success.
                if (configuration != null) {
                    APP_ID = configuration.get("appid");
                    Log.e("DJTEST","initializeNetwork-APP_ID--:"+APP_ID);
                }
                listener.onNetworkInitializationFinished(GDTAdapterConfiguration.class, LansaNiaErrorCode.ADAPTER_INITIALIZATION_SUCCESS);
            } catch (Exception e) {

                Log.e("DJTEST","initializeNetwork-APP_ID--Error");

                e.printStackTrace();
                listener.onNetworkInitializationFinished(GDTAdapterConfiguration.class, LansaNiaErrorCode.ADAPTER_CONFIGURATION_ERROR);
            }
        }
    }

    @NonNull
    @Override
    public String getAdapterVersion() {

        return ADAPTER_VERSION;
    }

    @NonNull
    @Override
    public String getLansaNiaNetworkName() {

        return "gdt";
    }

    @Nullable
    @Override
    public String getBiddingToken(@NonNull Context context) {

        return null;
    }
}
