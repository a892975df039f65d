package com.branelin;

/**
 * The game's listener for native ads; each call carries the game entry of the ad.
 */
public interface BranelinSDKNativeAdListener {
    void onNativeAdDidShown(String adUnitId);

    void onNativeAdDismissed(String adUnitId);

    void onNativeAdClicked(String adUnitId);
}
