/*
 * Wraps an analytics logging library behind static entry points. onCreate stores a context, and
 * init passes it to initSDK. initSDK reads a persistent id, sets request headers, waits for device
 * fingerprint info, then configures and starts JMData and records an sdk_init event carrying the
 * distributor. onCreate must run before init, or init logs an error and does nothing. The
 * lifecycle and event methods forward directly to JMData.
 */
package com.branelin;

import android.content.Context;
import android.util.Log;

import com.base.IPublic;
import com.base.device.FingerInfo;
import com.base.id.Puid;
import com.base.log.JMData;
import com.base.log.config.JMConfiguration;
import com.base.network.HeaderManager;
import com.branelin.sdk.network.UrlManager;

import java.util.HashMap;
import java.util.Map;

public class BranelinAnalysisSDK implements IPublic {
    /**
     * Static and shared by every caller; set only by onCreate and read only by init.
     */
    public static Context mContext;

    public BranelinAnalysisSDK() {
    }

    public static void initSDK(final Context context, final String distributor, final String appId,
            final String appKey) {
        // Read before the asynchronous callback and captured as localPUID, so the configuration
        // built in onFinish uses this same value.
        String localPUID = Puid.getPuid(context);
        Log.i("BranelinAnalysisSDK", "BranelinAnalysisSDK---Puid:" + localPUID);
        // The header value joins app id and key with an underscore, e.g. appId "a1" and appKey
        // "k9" give "a1_k9".
        HeaderManager.getInstance().init(context, appId + "_" + appKey);
        HeaderManager.getInstance().putHeader("sdk_version", "1.6.5");
        // JMData is initialised only inside onFinish, so logging starts once fingerprint
        // collection completes, not when initSDK returns.
        FingerInfo.getFinger(context).complete(context, new FingerInfo.CompleteListener() {
            @Override
            public void onFinish(FingerInfo info) {
                HeaderManager.getInstance().putHeader("idfa", info.getIdfa());
                JMConfiguration config
                        = JMConfiguration.init(appId, appKey)
                        .setPostUrl(UrlManager.getLogPostUrl())
                        .setTimeUrl(UrlManager.getLogTimeUrl())
                        .setPostMaskKey("YOUR_POST_MASK_KEY")
                        .setPUID(localPUID);
                JMData.init(context, config);
                Log.d("BranelinAnalysisSDK", "sdk init finish");
                Map<String, Object> eventMap = new HashMap<>();
                eventMap.put("distributor", distributor);
                // Sent after JMData.init so the event goes through the configured library.
                JMData.onEvent("sdk_init", eventMap);
            }
        });
    }

    public static void init(String distributor, String appId, String appKey) {
        // A null context means onCreate was not called first, or was called with null.
        if (mContext == null) {
            Log.e("BranelinAnalysisSDK", "Init Error---Context is null");
            return;
        }
        BranelinAnalysisSDK.initSDK(mContext, distributor, appId, appKey);
    }

    public static void onCreate(Context context) {
        mContext = context;
    }

    public static void onResume() {
        JMData.onResume();
    }

    public static void onPause() {
        JMData.onPause();
    }

    public static void logCustomEvent(String eventName, Map eventMap) {
        Log.i("BranelinAnalysisSDK", "BranelinAnalysisSDK---logCustomEvent:" + eventName);
        // The raw map is forwarded as given, with no copying or key checks here.
        JMData.onEvent(eventName, eventMap);
    }

    public static void logStartPlayAd(String adSource, String adType, String adPlacementId, String adUnitId,
            String adEntrance, double placementPrice) {
        Log.i("BranelinAnalysisSDK", "BranelinAnalysisSDK---logStartPlayAd:" + adSource + "--" + adType + "--" + adPlacementId + "--" + adUnitId + "--" + adEntrance + "--" + placementPrice);
        Map<String, Object> eventMap = new HashMap<>();
        eventMap.put("adSource", adSource);
        eventMap.put("adType", adType);
        eventMap.put("adPlacementId", adPlacementId);
        eventMap.put("adUnitId", adUnitId);
        // This key is written with a capital A, unlike the other keys, and is sent exactly as
        // spelled.
        eventMap.put("AdEntrance", adEntrance);
        // The double price is autoboxed to a Double in the map.
        eventMap.put("placementPrice", placementPrice);
        JMData.onEvent("ToponStartPlayAd", eventMap);
    }
}
