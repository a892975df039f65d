package com.branelin;

import android.app.Activity;
import android.content.Context;

import com.ads.AdMasterManager;
import com.ads.AdReporter;
import com.lansania.common.LansaNia;
import com.lansania.mobileads.JDBannerManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The ads part of the SDK as the core and the game plugins see it: init, the activity lifecycle,
 * and the interstitial, rewarded video, banner, native and in-game online params calls.
 */
public class BraneLinSDK {

    /**
     * Ad events go to the given listener from now on; then the ad settings are fetched for the game.
     * The Unity callbacks set just before by the caller are kept.
     */
    public static void initAds(Context context, String gameId, String puid, LansaNia.AdsEventInterface listener) {
        AdReporter.useLansaNia = true;
        AdReporter.eventListener = listener;
        LansaNia.mContext = context;
        LansaNia.setAdsHost(context);
        LansaNia.getAbSettingFromServer(gameId, puid, context);
    }

    public static void onStart(Activity activity) {
        LansaNia.onStart(activity);
    }

    public static void onResume(Activity activity) {
        LansaNia.onResume(activity);
    }

    public static void onPause(Activity activity) {
        LansaNia.onPause(activity);
    }

    public static void onStop(Activity activity) {
        LansaNia.onStop(activity);
    }

    public static void onDestroy(Activity activity) {
        LansaNia.onDestroy(activity);
    }

    public static boolean hasRewardedVideo(String entry) {
        return LansaNia.hasRewardedVideo(entry);
    }

    public static boolean hasInterstitial(String entry) {
        return LansaNia.hasInterstitial(entry);
    }

    public static void showVideoAd(String entry) {
        LansaNia.showVideoAd(entry);
    }

    public static void showInterstitialAd(String entry) {
        LansaNia.showInterstitialAd(entry);
    }

    /**
     * 0 puts the banner at the bottom, any other value at the top.
     */
    public static void showBanner(int position) {
        JDBannerManager.showBanner(position);
    }

    public static void dismissBanner() {
        JDBannerManager.dismissBanner();
    }

    public static boolean hasNativeAd(String entry) {
        return LansaNia.hasNativeAd(entry);
    }

    public static void showNativeAdFixed(String entry, int x, float y) {
        LansaNia.showNativeAdFixed(entry, x, y);
    }

    public static void closeNativeAd(String entry) {
        LansaNia.closeNativeAd(entry);
    }

    /**
     * The listener gets the params each time the ad settings bring them, and at once if they are
     * already known.
     */
    public static void getInGameOnlineParams(LansaNia.InGameOnlineParamsListener listener) {
        LansaNia.setInGameOnlineParamsListener(listener);
        Map<String, String> params = AdMasterManager.inGameOnlineParams;
        if (listener != null && params != null) {
            listener.onlineParamsUpdate(new HashMap<>(params));
        }
    }
}
