/*
 * Stand-in for the Baidu Mobads SDK's rewarded video, com.baidu.mobads.rewardvideo.RewardVideoAd.
 * load answers on the main thread: the video is downloaded (onVideoDownloadSuccess), or onAdFailed
 * without an app sid (XAdManager.setAppSid) or ad place id, or onVideoDownloadFailed while the
 * downloadFails switch a test may set is on. show plays it (onAdShow); the user's
 * actions on the playing video are the playToEnd() and close() test hooks.
 */
package com.baidu.mobads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mobad.video.XAdManager;

public class RewardVideoAd {
    /** The video most recently started by show. */
    public static RewardVideoAd lastShown;
    /** Test switch: the ad's video fails to download. */
    public static boolean downloadFails;

    public interface RewardVideoAdListener {
        void onAdShow();

        void onAdClick();

        void onAdClose(float playScale);

        void onAdFailed(String reason);

        void onVideoDownloadSuccess();

        void onVideoDownloadFailed();

        void playCompletion();
    }

    private final Context context;
    private final String adPlaceId;
    private final RewardVideoAdListener listener;
    private boolean ready;
    private boolean showing;
    private boolean completed;

    public RewardVideoAd(Context context, String adPlaceId, RewardVideoAdListener listener) {
        this.context = context;
        this.adPlaceId = adPlaceId;
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String sid = XAdManager.getInstance(context).getAppSid();
                if (sid == null || sid.length() == 0 || adPlaceId == null || adPlaceId.length() == 0) {
                    listener.onAdFailed("no app sid or ad place id");
                    return;
                }
                if (downloadFails) {
                    listener.onVideoDownloadFailed();
                    return;
                }
                ready = true;
                listener.onVideoDownloadSuccess();
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Opens no player: it only flips state and calls onAdShow, where the Baidu SDK plays the video
     * full screen.
     */
    public void show() {
        if (!ready || showing) {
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
            listener.playCompletion();
        }
    }

    /** Test hook: the user closes the video. */
    public void close() {
        if (showing) {
            showing = false;
            // playScale is only 1 or 0 here, while the Baidu SDK reports the fraction of the video
            // actually watched.
            listener.onAdClose(completed ? 1f : 0f);
        }
    }
}
