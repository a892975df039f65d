/*
 * Initializes the Mintegral SDK from an app id and key taken from the configuration map, and
 * records in a static flag that initialization has completed. initializeNetwork stores the two
 * values in static fields and hands off to initMintegralSdk, which posts the SDK init to the main
 * thread and returns at once. The posted task reads APP_ID and APP_KEY when it runs, sets
 * initSuccess, and notifies the listener if one was given. The rewarded adapter reads
 * initSuccess() and also calls initMintegralSdk directly, with no listener.
 */
package com.lansania.mobileads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lansania.common.BaseAdapterConfiguration;
import com.lansania.common.OnNetworkInitializationFinishedListener;
import com.mintegral.msdk.MIntegralSDK;
import com.mintegral.msdk.out.MIntegralSDKFactory;

import java.util.Map;

public class MintegralAdapterConfiguration extends BaseAdapterConfiguration {

    private static final String ADAPTER_NAME = "MintegralAdapterConfiguration";

    /**
     * Set only inside the main-thread task after sdk.init returns, so it stays false while an init
     * is still pending.
     */
    static boolean initSuccess = false;

    public static String APP_ID = "";
    public static String APP_KEY = "";

    public static boolean initSuccess() {
        return initSuccess;
    }


    @NonNull
    @Override
    public String getAdapterVersion() {
        // Reports the same version string as getNetworkSdkVersion.
        return "12.1.51.0";
    }

    @Nullable
    @Override
    public String getBiddingToken(@NonNull Context context) {
        return null;
    }

    @NonNull
    @Override
    public String getLansaNiaNetworkName() {
        return "mtg";
    }

    @NonNull
    @Override
    public String getNetworkSdkVersion() {
        return "12.1.51.0";
    }

    @Override
    public void initializeNetwork(@NonNull final Context context, @Nullable final Map<String, String> configuration, @NonNull final OnNetworkInitializationFinishedListener listener) {
        // The lock covers only reading the configuration and posting the task; the SDK init itself
        // runs later on the main thread, outside it.
        synchronized (MintegralAdapterConfiguration.class) {
            try {
                if (null != configuration) {
                    // A missing key yields null, which is stored and later passed to
                    // getMTGConfigurationMap unchanged.
                    APP_ID = configuration.get("appid");
                    APP_KEY = configuration.get("appkey");
                    initMintegralSdk(context, listener);
                } else {
                    // Without a configuration no init happens; the listener is told of a
                    // configuration error.
                    if (!(context instanceof Activity)) {
                        // This Activity check only logs; the error below is reported whatever the
                        // context type.
                        Log.e("LManager","Mintegral's initialization via " + ADAPTER_NAME + " not started. An Activity Context is needed.");
                    }
                    listener.onNetworkInitializationFinished(MintegralAdapterConfiguration.class, LansaNiaErrorCode.ADAPTER_CONFIGURATION_ERROR);
                }
            } catch (Exception e) {
                // An exception here is logged only, and the listener is not notified.
                Log.e("LManager","initMintegralSDK--Err-!");
                e.printStackTrace();
                Log.e("LManager","Initializing Mintegral has encountered an exception.", e);
            }
        }
    }

    static void initMintegralSdk(final Context context, final OnNetworkInitializationFinishedListener listener) {
        Log.e("LManager","foreign mtg initMintegralSDK");
        // Because the flag is set only when the posted task runs, two calls made before that both
        // post an init.
        if (initSuccess) {
            Log.e("LManager","mtg initMintegralSDK--just return");
            return;
        }
        // Returns before the SDK is initialized; callers learn of completion only through the
        // listener or the flag.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                MIntegralSDK sdk = MIntegralSDKFactory.getMIntegralSDK();
                Map<String, String> map = sdk.getMTGConfigurationMap(APP_ID, APP_KEY);
                sdk.init(map, context);
                initSuccess = true;
                // Null when the init is triggered from MintegralRewardedVideo, in which case
                // nothing is notified.
                if (null != listener)
                    listener.onNetworkInitializationFinished(MintegralAdapterConfiguration.class,
                            LansaNiaErrorCode.ADAPTER_INITIALIZATION_SUCCESS);
            }
        });
    }
}
