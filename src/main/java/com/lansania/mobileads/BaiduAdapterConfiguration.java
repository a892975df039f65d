/*
 * Registers the Baidu network with the ad framework. initializeNetwork passes the "appid" value
 * from the server configuration to the Baidu AdView and XAdManager singletons, turns on HTTPS
 * support, and reports success or a configuration error to the listener. The version getters
 * derive the SDK version from the adapter version constant, the network is named "baidu", and no
 * bidding token is offered.
 */
package com.lansania.mobileads;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.baidu.mobad.video.XAdManager;
import com.baidu.mobads.AdSettings;
import com.baidu.mobads.AdView;
import com.lansania.common.BaseAdapterConfiguration;
import com.lansania.common.OnNetworkInitializationFinishedListener;

import java.util.Map;

public class BaiduAdapterConfiguration extends BaseAdapterConfiguration {

    private static final String ADAPTER_VERSION = "5.81.0.0";

    @NonNull
    @Override
    public String getNetworkSdkVersion() {
        String version = getAdapterVersion();
        int lastDotPosition = version.lastIndexOf('.');
        return version.substring(0, lastDotPosition);
    }

    @Override
    public void initializeNetwork(@NonNull Context context, @Nullable Map<String, String> configuration, @NonNull OnNetworkInitializationFinishedListener listener) {
        // Locking on the class object serializes initialization across every instance of this
        // configuration.
        synchronized (BaiduAdapterConfiguration.class) {
            try {

                // With a null configuration no app id is set, yet success is still reported. A
                // configuration without an "appid" key passes null to both app id setters.
                if (configuration != null) {
                    String string = configuration.get("appid");
                    AdView.setAppSid(context, string);
                    AdSettings.setSupportHttps(true);
                    XAdManager.getInstance(context).setAppSid(string);
                }
                listener.onNetworkInitializationFinished(BaiduAdapterConfiguration.class, LansaNiaErrorCode.ADAPTER_INITIALIZATION_SUCCESS);
            } catch (Exception e) {

                e.printStackTrace();
                listener.onNetworkInitializationFinished(BaiduAdapterConfiguration.class, LansaNiaErrorCode.ADAPTER_CONFIGURATION_ERROR);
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

        return "baidu";
    }

    @Nullable
    @Override
    public String getBiddingToken(@NonNull Context context) {

        return null;
    }
}
