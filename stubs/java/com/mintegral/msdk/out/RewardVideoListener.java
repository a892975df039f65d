/*
 * Stand-in for the Mintegral SDK's rewarded video listener.
 */
package com.mintegral.msdk.out;

public interface RewardVideoListener {
    void onVideoLoadSuccess(String placementId);

    void onLoadSuccess(String placementId);

    void onVideoLoadFail(String errorMsg);

    void onAdShow();

    void onAdClose(boolean rewardedVideoCompleted, String rewardName, float amountToReward);

    void onShowFail(String errorMsg);

    void onVideoAdClicked(String unitId);

    void onVideoComplete(String placementId);

    void onEndcardShow(String placementId);
}
