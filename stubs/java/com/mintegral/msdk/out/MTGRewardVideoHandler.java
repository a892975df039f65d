/*
 * Stand-in for the Mintegral SDK's rewarded video, com.mintegral.msdk.out.MTGRewardVideoHandler.
 * load answers on the main thread (onLoadSuccess, onVideoLoadSuccess; onVideoLoadFail before an
 * SDK init or without a unit id). show(rewardId) plays it (onAdShow, or onShowFail when nothing is
 * loaded or the showFails switch a test may set is on); the user's actions on the playing video
 * are the playToEnd() and close() test hooks.
 */
package com.mintegral.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mintegral.msdk.MIntegralSDK;

public class MTGRewardVideoHandler {
    /** The video most recently started by show. */
    public static MTGRewardVideoHandler lastShown;
    /** Test switch: the network fails to show a loaded video. */
    public static boolean showFails;

    private final String unitId;
    private RewardVideoListener listener;
    private boolean ready;
    private boolean showing;
    private boolean completed;
    private String rewardId;

    public MTGRewardVideoHandler(Context context, String unitId) {
        this.unitId = unitId;
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (MIntegralSDK.getInitializedAppId() == null || unitId == null || unitId.length() == 0) {
                    listener.onVideoLoadFail("sdk not initialized or no unit id");
                    return;
                }
                listener.onLoadSuccess(unitId);
                ready = true;
                listener.onVideoLoadSuccess(unitId);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show(String rewardId) {
        if (listener == null) {
            return;
        }
        if (!ready || showing || showFails) {
            listener.onShowFail("no video ready");
            return;
        }
        ready = false;
        showing = true;
        completed = false;
        this.rewardId = rewardId;
        lastShown = this;
        listener.onAdShow();
    }

    /** Test hook: the video plays to its end. */
    public void playToEnd() {
        if (showing) {
            completed = true;
            listener.onVideoComplete(unitId);
        }
    }

    /** Test hook: the user closes the video; a video played to its end gives one reward. */
    public void close() {
        if (showing) {
            showing = false;
            // The reward id stands in as the reward name and the amount is fixed at 1 or 0, while
            // the SDK reports the reward set up for the app.
            listener.onAdClose(completed, rewardId, completed ? 1f : 0f);
        }
    }
}
