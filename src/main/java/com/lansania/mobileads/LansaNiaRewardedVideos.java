/*
 * Routes the game's rewarded video calls, keyed by game entry, to ad units. Entries in
 * AdMasterManager.forbiddenEntries are always refused. For any other entry, AdMasterManager picks
 * a suitable "reward" unit, and LansaNiaRewardedVideoManager reports whether that unit has a video
 * and plays it. The availability check and the show path resolve the unit separately, each on its
 * own call.
 */
package com.lansania.mobileads;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.ads.AdMasterManager;
import com.lansania.common.SdkConfiguration;
import com.lansania.common.util.ReflectionTarget;

/**
 * The game's rewarded video calls, by game entry: the entry is resolved to a loaded "reward" ad
 * unit by AdMasterManager, and the unit is played by LansaNiaRewardedVideoManager.
 */
public class LansaNiaRewardedVideos {

    /** Reached by reflection from LansaNia.initializeSdk when it is given an Activity. */
    @ReflectionTarget
    private static void initializeRewardedVideo(@NonNull Activity activity, @NonNull SdkConfiguration sdkConfiguration) {
        LansaNiaRewardedVideoManager.init(activity);
    }

    /**
     * The game's listener is the one JDRewardManager forwards the manager's events to, with ad
     * unit ids turned into game entries.
     */
    public static void setGameRewardedVideoListener(LansaNiaRewardedVideoListener listener) {
        JDRewardManager.setGameVideoListener(listener);
    }

    /**
     * Null means "nothing to play": the entry is forbidden, there is no suitable unit, or the unit
     * has no loaded video. Both null and "" are checked, because AdMasterManager's tests show it
     * returns "" when no unit fits.
     */
    private static String readyAdUnit(String gameEntry) {
        if (AdMasterManager.forbiddenEntries.contains(gameEntry)) {
            return null;
        }
        String adUnitId = AdMasterManager.getSuitableAdUnit(gameEntry, "reward");
        if (adUnitId == null || adUnitId.length() == 0 || !LansaNiaRewardedVideoManager.hasVideo(adUnitId)) {
            return null;
        }
        return adUnitId;
    }

    public static boolean hasRewardedVideo(String gameEntry) {
        return readyAdUnit(gameEntry) != null;
    }

    /**
     * Plays a loaded video for the entry; the entry is recorded for the unit so that its events
     * reach the game under the entry.
     */
    public static void showRewardedVideo(String gameEntry) {
        if (AdMasterManager.forbiddenEntries.contains(gameEntry)) {
            Log.e("LManager", "showRewardedVideo---gameEntry is in entrysForbid:" + gameEntry);
            return;
        }
        // Unlike readyAdUnit, this path never asks hasVideo before playing; it only logs and
        // returns when the entry is forbidden or no unit is found.
        String adUnitId = AdMasterManager.getSuitableAdUnit(gameEntry, "reward");
        if (adUnitId == null || adUnitId.length() == 0) {
            Log.e("LManager", "showRewardedVideo---no ad unit for:" + gameEntry);
            return;
        }
        // The entry is recorded before showVideo, so it is already set for the unit by the time
        // the video starts.
        AdMasterManager.setExtra(adUnitId, gameEntry);
        LansaNiaRewardedVideoManager.showVideo(adUnitId);
    }
}
