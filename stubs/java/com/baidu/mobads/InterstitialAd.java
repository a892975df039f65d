/*
 * Stand-in for the Baidu Mobads SDK's interstitial, com.baidu.mobads.InterstitialAd. loadAd
 * answers on the main thread: onAdReady, or onAdFailed without an app sid (AdView.setAppSid) or
 * ad place id. showAd presents it (onAdPresent); the user's close is the close() test hook.
 */
package com.baidu.mobads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    /** The ad most recently presented by showAd. */
    public static InterstitialAd lastShown;

    private final String adPlaceId;
    private InterstitialAdListener listener;
    private boolean ready;
    private boolean showing;

    public InterstitialAd(Context context, String adPlaceId) {
        this.adPlaceId = adPlaceId;
    }

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String sid = AdView.getAppSid();
                if (sid == null || sid.length() == 0 || adPlaceId == null || adPlaceId.length() == 0) {
                    if (listener != null) {
                        listener.onAdFailed("no app sid or ad place id");
                    }
                    return;
                }
                ready = true;
                if (listener != null) {
                    listener.onAdReady();
                }
            }
        });
    }

    public boolean isAdReady() {
        return ready;
    }

    /**
     * Draws nothing: it only flips state and calls onAdPresent, where the Baidu SDK shows a
     * full-screen ad over the activity.
     */
    public void showAd(Activity activity) {
        if (!ready || showing) {
            return;
        }
        ready = false;
        showing = true;
        lastShown = this;
        if (listener != null) {
            listener.onAdPresent();
        }
    }

    /** Test hook: the user closes the ad. */
    public void close() {
        if (showing) {
            showing = false;
            if (listener != null) {
                listener.onAdDismissed();
            }
        }
    }
}
