/*
 * Stand-in for the GDT (Tencent Guangdiantong) ad SDK's rewarded video, com.qq.e.ads.rewardvideo.
 * loadAD answers on the main thread (onADLoad, onVideoCached; onError when an id is empty).
 * showAD starts playing (onADShow, onADExpose); showing an ad that is not loaded is an error.
 * The user's actions on the playing video are test hooks: click(), playToEnd(), close(); and a
 * loaded video kept too long expires (the expire() test hook), so that showing it is an error.
 */
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

public class RewardVideoAD {
    /** The video most recently started by showAD, and the one most recently loaded. */
    public static RewardVideoAD lastShown;
    public static RewardVideoAD lastLoaded;

    private final String appId;
    private final String posId;
    private final RewardVideoADListener listener;
    private boolean loaded;
    private boolean showing;

    public RewardVideoAD(Context context, String appId, String posId, RewardVideoADListener listener) {
        this.appId = appId;
        this.posId = posId;
        this.listener = listener;
    }

    /**
     * No request is made in this stub, so non-empty ids always load a video, while the GDT SDK
     * downloads one from its server and may answer onError.
     */
    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (appId == null || appId.length() == 0 || posId == null || posId.length() == 0) {
                    listener.onError(new AdError(5004, "no ad for app " + appId + " position " + posId));
                    return;
                }
                loaded = true;
                lastLoaded = RewardVideoAD.this;
                listener.onADLoad();
                listener.onVideoCached();
            }
        });
    }

    /**
     * No video plays in this stub; only the callbacks fire.
     */
    public void showAD() {
        if (!loaded || showing) {
            listener.onError(new AdError(4014, "video not loaded"));
            return;
        }
        loaded = false;
        showing = true;
        lastShown = this;
        listener.onADShow();
        listener.onADExpose();
    }

    /** Test hook: the loaded video expires. */
    public void expire() {
        loaded = false;
    }

    /** Test hook: the user taps the playing video. */
    public void click() {
        if (showing) {
            listener.onADClick();
        }
    }

    /** Test hook: the video plays to its end, which earns the reward. */
    public void playToEnd() {
        if (showing) {
            listener.onReward();
            listener.onVideoComplete();
        }
    }

    /** Test hook: the user closes the video. */
    public void close() {
        if (showing) {
            showing = false;
            listener.onADClose();
        }
    }
}
