/*
 * Stand-in for the GDT (Tencent Guangdiantong) ad SDK's interstitial, com.qq.e.ads.interstitial2.
 * A load answers on the main thread: onADReceive, or onNoAD when the app id or position id is
 * empty. show() opens the ad (onADOpened, onADExposure); the user's tap and close are the
 * click() test hook and close(). The last shown ad is kept in {@link #lastShown}.
 */
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

public class UnifiedInterstitialAD {
    /** The ad most recently opened by show(), so a test can tap or close it as the user would. */
    public static UnifiedInterstitialAD lastShown;

    private final Activity activity;
    private final String appId;
    private final String posId;
    private UnifiedInterstitialADListener listener;
    private boolean loaded;
    private boolean showing;

    public UnifiedInterstitialAD(Activity activity, String appId, String posId, UnifiedInterstitialADListener listener) {
        this.activity = activity;
        this.appId = appId;
        this.posId = posId;
        this.listener = listener;
    }

    /**
     * No request is made in this stub, so non-empty ids always receive an ad, while the GDT SDK
     * fetches one from its server and may answer onNoAD.
     */
    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (appId == null || appId.length() == 0 || posId == null || posId.length() == 0) {
                    listener.onNoAD(new AdError(5004, "no ad for app " + appId + " position " + posId));
                    return;
                }
                loaded = true;
                listener.onADReceive();
            }
        });
    }

    /**
     * Nothing appears on screen in this stub; only the callbacks fire.
     */
    public void show() {
        if (!loaded || showing || listener == null) {
            return;
        }
        loaded = false;
        showing = true;
        lastShown = this;
        listener.onADOpened();
        listener.onADExposure();
    }

    /** Test hook: the user taps the shown ad. */
    public void click() {
        if (showing && listener != null) {
            listener.onADClicked();
            listener.onADLeftApplication();
        }
    }

    public void close() {
        if (showing) {
            showing = false;
            if (listener != null) {
                listener.onADClosed();
            }
        }
    }

    public void destroy() {
        listener = null;
        loaded = false;
        showing = false;
    }
}
