/*
 * Keeps one interstitial per ad unit, loads each through a shared forwarding listener, and shows
 * by ad unit on behalf of a named game entry. showTargetAdunit records the entry on the
 * interstitial before showing. The forwarding listener then sends shown, clicked and dismissed
 * events to the global listener and to the listener registered for that entry through
 * CacheListenerToMap. A unit can only be shown after LoadInterstitial has cached it. An entry gets
 * callbacks only if its listener was registered before the event fires. Dismissal also updates the
 * AdMasterManager counters.
 */
package com.lansania.mobileads;

import android.app.Activity;
import android.util.Log;

import com.ads.AdMasterManager;
import com.ads.AdReporter;
import com.lansania.common.util.ReflectionTarget;

import java.util.HashMap;

public class JDInterstitalManager {
    private static HashMap<String, LansaNiaInterstitial> interstitialCache = new HashMap();

    /**
     * Maps an ad unit to its interstitial; it is public and is re-created lazily here if it was
     * set to null.
     */
    public static HashMap<String, LansaNiaInterstitial> cacheMap = new HashMap();

    /**
     * Maps a game entry to its listener; registering the same entry again replaces the earlier
     * listener.
     */
    public static HashMap<String, LansaNiaInterstitial.InterstitialAdListener> cacheListenerMap = new HashMap();

    @ReflectionTarget
    public static void LoadInterstitial(String adUnitId, Activity activity) {
        if(cacheMap == null) {
            cacheMap = new HashMap();
        }

        LansaNiaInterstitial interstitial;
        // A cached unit keeps the activity it was first created with. Each call re-attaches the
        // listener and loads again.
        if(cacheMap.containsKey(adUnitId)) {
            interstitial = cacheMap.get(adUnitId);
        } else {
            interstitial = new LansaNiaInterstitial(activity, adUnitId);
            interstitial.setInsideObject(true);
            cacheMap.put(adUnitId,interstitial);
        }

        interstitial.setInterstitialAdListenerButNotCacheToMap(forwardingListener);
        interstitial.loadInManager();
    }

    /**
     * Returns false for a null or empty unit, a null map, an unknown unit or a null stored value,
     * and otherwise returns showInManager's result. For example, showTargetAdunit("end", "u1")
     * before any LoadInterstitial("u1", …) logs an error and returns false.
     */
    public static boolean showTargetAdunit(String entry,String adunitID) {
        AdReporter.logError("showTargetAdunit:gameEntry:" + entry + "--adunitID:" + adunitID);
        LansaNiaInterstitial interstitial;
        if(adunitID != null && adunitID.length() != 0) {
            if(cacheMap == null) {

                AdReporter.logError("showTargetAdunit:gameEntry:" + entry + "--adunitID:" + adunitID + "--cacheMap is null return");
                return false;
            }

            if (cacheMap.containsKey(adunitID)) {
                interstitial = cacheMap.get(adunitID);
                if (interstitial != null) {
                    // The entry must be set before the show, because the callbacks read it to pick
                    // the listener for that entry.
                    interstitial.setCurrentTryToShowGameEntry(entry);
                    return interstitial.showInManager();
                } else {
                    AdReporter.logError("showTargetAdunit:gameEntry:" + entry + "--adunitID:" + adunitID + "--cacheMap not contain LansaNiaInterstitial adunitId:" + adunitID);
                    return false;
                }
            } else {
                AdReporter.logError("showTargetAdunit:gameEntry:" + entry + "--adunitID:" + adunitID + "--cacheMap not contain adunitId:" + adunitID);
                return false;
            }
        } else {
            return false;
        }
    }

    public static void CacheListenerToMap(String entry, LansaNiaInterstitial.InterstitialAdListener i) {
        if(cacheListenerMap == null) {
            cacheListenerMap = new HashMap();
        }

        // A null listener or a null or empty entry is silently ignored.
        if(i != null && entry != null && entry.length() != 0) {
            cacheListenerMap.put(entry, i);
        }
    }


    private static LansaNiaInterstitial.InterstitialAdListener forwardingListener = new LansaNiaInterstitial.InterstitialAdListener() {
        // Load and failure events are not forwarded to any listener.
        public void onInterstitialLoaded(LansaNiaInterstitial interstitial) {
        }

        public void onInterstitialFailed(LansaNiaInterstitial interstitial, LansaNiaErrorCode errorCode) {
        }

        public void onInterstitialShown(LansaNiaInterstitial interstitial) {
            String gameEntry = interstitial.getCurrentTryToShowGameEntry();
            // The global listener is notified in both branches; the per-entry listener only when
            // an entry was recorded and registered.
            if(gameEntry != null && gameEntry.length() > 0) {
                if(LansaNiaInterstitial.globalInterstitialListener != null) {
                    LansaNiaInterstitial.globalInterstitialListener.onInterstitialShown(interstitial);
                }

                if(JDInterstitalManager.cacheListenerMap.containsKey(gameEntry)) {
                    JDInterstitalManager.cacheListenerMap.get(gameEntry).onInterstitialShown(interstitial);
                }

            } else {
                if(LansaNiaInterstitial.globalInterstitialListener != null) {
                    LansaNiaInterstitial.globalInterstitialListener.onInterstitialShown(interstitial);
                }

                AdReporter.logError("can\'t not fing onInterstitialShown null");
            }
        }

        public void onInterstitialClicked(LansaNiaInterstitial interstitial) {
            String gameEntry = interstitial.getCurrentTryToShowGameEntry();
            if(gameEntry != null && gameEntry.length() > 0) {
                if(LansaNiaInterstitial.globalInterstitialListener != null) {
                    LansaNiaInterstitial.globalInterstitialListener.onInterstitialClicked(interstitial);
                }

                if(JDInterstitalManager.cacheListenerMap.containsKey(gameEntry)) {
                    JDInterstitalManager.cacheListenerMap.get(gameEntry).onInterstitialClicked(interstitial);
                }
            } else {
                if(LansaNiaInterstitial.globalInterstitialListener != null) {
                    LansaNiaInterstitial.globalInterstitialListener.onInterstitialClicked(interstitial);
                }

                AdReporter.logError("can\'t not fing onInterstitialClicked null");
            }

        }

        public void onInterstitialDismissed(LansaNiaInterstitial interstitial) {
            // With the strategy enabled, the close time is stored in epoch milliseconds and the
            // count is raised once with a null network. If a response is also present, a second
            // call counts it under that response's network type.
            if(AdMasterManager.interstitialStrategyEnabled) {
                AdMasterManager.lastFullScreenCloseTime = System.currentTimeMillis();
                AdMasterManager.addInterShowCountToday(null);
            }
            // The network type comes from the controller's last ad response; without a response,
            // no per-network count is added.
            AdViewController adViewController = interstitial.mInterstitialView.mAdViewController;
            if (adViewController != null && adViewController.mAdResponse != null) {
                String network = adViewController.mAdResponse.getNetworkType();
                Log.d("LManager", "JDInterstitialManager---插屏结束:" + network + "次数加1");
                //次数加1
                AdMasterManager.addInterShowCountToday(network);
            }
            String gameEntry = interstitial.getCurrentTryToShowGameEntry();
            // Routing follows the same rule as for shown and clicked: global first, then the
            // entry's listener if one is registered.
            if(gameEntry != null && gameEntry.length() > 0) {
                if(LansaNiaInterstitial.globalInterstitialListener != null) {
                    LansaNiaInterstitial.globalInterstitialListener.onInterstitialDismissed(interstitial);
                }

                if(JDInterstitalManager.cacheListenerMap.containsKey(gameEntry)) {
                    JDInterstitalManager.cacheListenerMap.get(gameEntry).onInterstitialDismissed(interstitial);
                }

            } else {
                if(LansaNiaInterstitial.globalInterstitialListener != null) {
                    LansaNiaInterstitial.globalInterstitialListener.onInterstitialDismissed(interstitial);
                }

                AdReporter.logError("can\'t not fing onInterstitialDismissed null");
            }

        }
    };
}
