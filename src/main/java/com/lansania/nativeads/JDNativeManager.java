/*
 * Tracks native ads in two static maps. cacheMap holds one LansaNiaNative per ad unit, created on
 * the first LoadNative and reused afterwards. shownByEntry holds the ad each game entry currently
 * shows. Show and close are both posted through LansaNia.runOnMainThread, so shownByEntry is read
 * and written only there. An entry shows at most one ad at a time, and a unit that is on screen
 * cannot be shown again until it is closed.
 */
package com.lansania.nativeads;

import android.app.Activity;
import android.util.Log;

import com.lansania.common.LansaNia;
import com.lansania.common.util.ReflectionTarget;

import java.util.HashMap;

/**
 * Keeps one native ad per ad unit, loaded ahead by AdMasterManager, and the one shown per game
 * entry. Show and close run on the main thread.
 */
public class JDNativeManager {

    public static HashMap<String, LansaNiaNative> cacheMap = new HashMap<>();

    private static HashMap<String, LansaNiaNative> shownByEntry = new HashMap<>();

    @ReflectionTarget
    public static void LoadNative(String adUnitId, Activity activity) {
        // Repeated calls reuse the unit's instance. The activity is used only when the instance is
        // first created, and loadNativeAd itself skips a unit that is showing or already loading.
        LansaNiaNative nativeAd = cacheMap.get(adUnitId);
        if (nativeAd == null) {
            nativeAd = new LansaNiaNative(activity, adUnitId);
            cacheMap.put(adUnitId, nativeAd);
        }
        nativeAd.loadNativeAd();
    }

    /**
     * Shows the unit's loaded ad for the entry at the position (0 the bottom, else the top) and
     * screen density the game gives; an ad the entry already shows is closed first.
     */
    public static void showTargetAdUnit(final String entry, final String adUnit, final int position, final float density) {
        LansaNia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                LansaNiaNative nativeAd = cacheMap.get(adUnit);
                // isReady is false while the unit is on screen, so one unit cannot be shown for
                // two entries at once.
                if (nativeAd == null || !nativeAd.isReady()) {
                    Log.e("LManager", "JDNativeManager---showTargetAdUnit---not loaded:" + adUnit);
                    return;
                }
                // The entry's old ad is removed from the map before the new one is tried, so if
                // show fails, the entry maps to nothing.
                LansaNiaNative shown = shownByEntry.remove(entry);
                if (shown != null) {
                    shown.close();
                }
                // The entry is recorded only when show returns true; for example, no entry is
                // recorded when the activity has no content view.
                if (nativeAd.show(entry, position, density)) {
                    shownByEntry.put(entry, nativeAd);
                }
            }
        });
    }

    /**
     * Closes the ad the entry shows. byAd tells that the ad closed itself rather than the game;
     * both end the same way.
     */
    public static void closeTargetAdUnit(final String entry, final boolean byAd) {
        LansaNia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The mapping is removed before closing. An entry with nothing shown is only
                // logged, whichever side asked.
                LansaNiaNative shown = shownByEntry.remove(entry);
                if (shown == null) {
                    Log.i("LManager", "JDNativeManager---closeTargetAdUnit---nothing shown for:" + entry + " byAd:" + byAd);
                    return;
                }
                shown.close();
            }
        });
    }
}
