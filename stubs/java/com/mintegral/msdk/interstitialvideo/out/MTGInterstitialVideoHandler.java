/*
 * Stand-in for the Mintegral SDK's interstitial video, MTGInterstitialVideoHandler. load answers on
 * the main thread (onLoadSuccess, onVideoLoadSuccess; onVideoLoadFail before an SDK init or without
 * a unit id). show plays it (onAdShow, or onShowFail when nothing is loaded); the user's actions on
 * the playing video are the playToEnd() and close() test hooks.
 */
package com.mintegral.msdk.interstitialvideo.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mintegral.msdk.MIntegralSDK;

public class MTGInterstitialVideoHandler {
    /** The video most recently started by show. */
    public static MTGInterstitialVideoHandler lastShown;

    private final String unitId;
    private InterstitialVideoListener listener;
    private boolean ready;
    private boolean showing;
    private boolean completed;

    public MTGInterstitialVideoHandler(Context context, String unitId) {
        this.unitId = unitId;
    }

    public void setInterstitialVideoListener(InterstitialVideoListener listener) {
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

    public void show() {
        if (listener == null) {
            return;
        }
        if (!ready || showing) {
            listener.onShowFail("no video ready");
            return;
        }
        ready = false;
        showing = true;
        completed = false;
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

    /** Test hook: the user closes the video. */
    public void close() {
        if (showing) {
            showing = false;
            listener.onAdClose(completed);
        }
    }
}
