/*
 * Receives rewarded video events from LansaNiaRewardedVideoManager, each naming the ad unit (or
 * set of units) it concerns.
 */
package com.lansania.mobileads;

import androidx.annotation.NonNull;

import com.lansania.common.LansaNiaReward;

import java.util.Set;

/**
 * Events of rewarded videos, each with the ad unit id (or, once JDRewardManager has mapped it,
 * the game entry) it concerns.
 */
public interface LansaNiaRewardedVideoListener {
    void onRewardedVideoLoadSuccess(@NonNull String adUnitId);

    void onRewardedVideoLoadFailure(@NonNull String adUnitId, @NonNull LansaNiaErrorCode errorCode);

    void onRewardedVideoStarted(@NonNull String adUnitId);

    /**
     * Also sent when showVideo is asked for a unit that has nothing to play.
     */
    void onRewardedVideoPlaybackError(@NonNull String adUnitId, @NonNull LansaNiaErrorCode errorCode);

    void onRewardedVideoClicked(@NonNull String adUnitId);

    void onRewardedVideoClosed(@NonNull String adUnitId);

    /**
     * The manager always passes a new set holding just the one unit.
     */
    void onRewardedVideoCompleted(@NonNull Set<String> adUnitIds, @NonNull LansaNiaReward reward);
}
