/*
 * Sets up the Fyber network for the mediation layer and reports the outcome through an
 * OnNetworkInitializationFinishedListener. initializeNetwork checks the server extras and the
 * context, keeps the app id and the listener in static fields, and then calls initFyberSDK.
 * FyberBanner also calls initFyberSDK when the SDK reports it was not yet initialized. Because
 * both fields are static, the app id and listener last stored by initializeNetwork are used by
 * every later initFyberSDK call.
 */
package com.lansania.mobileads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lansania.common.BaseAdapterConfiguration;
import com.lansania.common.LansaNia;
import com.lansania.common.OnNetworkInitializationFinishedListener;
import com.fyber.inneractive.sdk.external.InneractiveAdManager;

import java.util.Map;

public class FyberAdapterConfiguration extends BaseAdapterConfiguration {
    private static final String ADAPTER_VERSION = "7.4.1.0";
    private static final String ADAPTER_NAME = FyberAdapterConfiguration.class.getSimpleName();
    private static final String NETWORK_NAME = "fyber";
    /**
     * Set only on the Activity path of initializeNetwork and null until then, so initFyberSDK can
     * report success only once that path has run.
     */
    private static OnNetworkInitializationFinishedListener listener;
    private static final String KEY_EXTRA_APPLICATION_ID = "appid";
    private static String APP_ID;

    @NonNull
    @Override
    public String getLansaNiaNetworkName() {
        return NETWORK_NAME;
    }

    @NonNull
    @Override
    public String getNetworkSdkVersion() {
        return InneractiveAdManager.getVersion();
    }

    @Override
    public void initializeNetwork(@NonNull final Context context,
                                  @Nullable final Map<String, String> serverExtras,
                                  @NonNull final OnNetworkInitializationFinishedListener listener) {
        // Locking on the class serialises concurrent initializations, since both static fields are
        // written inside this block.
        synchronized (FyberAdapterConfiguration.class) {

            // Without an app id in the extras nothing is started and the listener is told of a
            // configuration error.
            if (serverExtras == null || serverExtras.get(KEY_EXTRA_APPLICATION_ID) == null) {
                listener.onNetworkInitializationFinished(FyberAdapterConfiguration.class, LansaNiaErrorCode.ADAPTER_CONFIGURATION_ERROR);
                return;
            }

            APP_ID = serverExtras.get(KEY_EXTRA_APPLICATION_ID);

            // A non-Activity context returns with a configuration error; APP_ID is still stored for
            // a later initFyberSDK call.
            if (!(context instanceof Activity)) {
                Log.e("LManager", "Fyber's initialization via " + ADAPTER_NAME + " not started. An Activity Context is needed.");
                listener.onNetworkInitializationFinished(FyberAdapterConfiguration.class, LansaNiaErrorCode.ADAPTER_CONFIGURATION_ERROR);
                return;
            }

            FyberAdapterConfiguration.listener = listener;
            initFyberSDK(context);
        }
    }

    /**
     * Destroys any running SDK instance before initializing again with the stored APP_ID, so each
     * call restarts the SDK. GDPR consent is then set from the mediation layer's
     * personal-information flag. Every call, including those made from FyberBanner, reports
     * success again to a listener stored earlier.
     */
    static void initFyberSDK(Context context) {
        InneractiveAdManager.destroy();
        InneractiveAdManager.initialize(context, APP_ID);
        InneractiveAdManager.setGdprConsent(LansaNia.canCollectPersonalInformation());

        if (listener != null)
            listener.onNetworkInitializationFinished(FyberAdapterConfiguration.class, LansaNiaErrorCode.ADAPTER_INITIALIZATION_SUCCESS);
    }

    @NonNull
    @Override
    public String getAdapterVersion() {
        return ADAPTER_VERSION;
    }

    @Nullable
    @Override
    public String getBiddingToken(@NonNull Context context) {
        // No bidding token is supplied for this network.
        return null;
    }

}
