/*
 * Declares the contract of an interstitial adapter: load with a listener, show once loaded, and
 * release through onInvalidate.
 */
package com.lansania.mobileads;

import android.content.Context;

import java.util.Map;

/**
 * Base of the interstitial network adapters. LansaNiaInterstitial creates one by the class name
 * the ad server gives, loads it with the server extras and shows it; the adapter reports back
 * through the listener.
 */
public abstract class CustomEventInterstitial {

    /**
     * LansaNiaInterstitial ignores calls from an adapter that is no longer its current one, so
     * late calls after a replacement have no effect.
     */
    public interface CustomEventInterstitialListener {
        void onInterstitialLoaded();

        void onInterstitialFailed(LansaNiaErrorCode errorCode);

        void onInterstitialShown();

        void onInterstitialClicked();

        void onInterstitialDismissed();
    }

    /**
     * LansaNiaInterstitial passes a new empty local extras map and the server extras of the
     * current step.
     */
    protected abstract void loadInterstitial(Context context,
                                             CustomEventInterstitialListener customEventInterstitialListener,
                                             Map<String, Object> localExtras,
                                             Map<String, String> serverExtras);

    /**
     * Called only when the unit is READY, that is, after onInterstitialLoaded.
     */
    protected abstract void showInterstitial();

    /**
     * Called when the adapter is replaced, after a dismiss, or after a failure during show;
     * exceptions thrown here are caught and printed.
     */
    protected abstract void onInvalidate();
}
