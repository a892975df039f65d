/*
 * Stand-in for the Mintegral SDK object, com.mintegral.msdk.MIntegralSDK: builds the configuration
 * map from the app id and key, and init marks the SDK initialized for that app. Ads load only
 * after an init with a non-empty app id.
 */
package com.mintegral.msdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MIntegralSDK {
    public static final String APP_ID = "appId";
    public static final String APP_KEY = "appKey";

    private static volatile String initializedAppId;

    public Map<String, String> getMTGConfigurationMap(String appId, String appKey) {
        Map<String, String> map = new HashMap<>();
        map.put(APP_ID, appId);
        map.put(APP_KEY, appKey);
        return map;
    }

    public void init(Map<String, String> configuration, Context context) {
        String appId = configuration == null ? null : configuration.get(APP_ID);
        if (appId != null && appId.length() > 0) {
            initializedAppId = appId;
        }
    }

    /** The app id of the last successful init, or null before any. */
    public static String getInitializedAppId() {
        return initializedAppId;
    }
}
